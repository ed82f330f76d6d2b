/*
 * Shows merchant or company entries as map markers and centers the map on the device's location.
 * If the intent carries "current", a title is shown with one marker centered on that entry.
 * Otherwise two tabs switch between the merchant list mlist0 and the company list clist, each
 * drawn as at most its first 10 entries. Each marker holds its entry under "mdata" in an extra
 * bundle, and tapping a marker forwards that bundle to the detail screen. A location client
 * started in onCreate recenters the map on the first usable fix and then stops.
 */
package com.valvalio.appclient.activity.opportunity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.SerializableMap;
import com.valvalio.appclient.tools.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BusinessOpportunityMapActivity extends JSONWadeActivity {

	//百度地图
	MapView mMapView=null;	//地图控件
	BaiduMap mBaiduMap;
	MyLocationConfiguration.LocationMode mCurrentMode;
	public LocationClient mLocationClient = null;
	/**
	 * Built when the activity is constructed and registered with the client in initLocation.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	private LinearLayout main_Tv;
	private TextView txt_sh,txt_qy,tv_title;	
	/**
	 * Both lists are rebuilt from the intent extras each time a tab is tapped.
	 */
	private ArrayList<SerializableMap> mlist0;	
	private ArrayList<SerializableMap> clist;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在设置布局之前初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.business_opportunity_map_activity);

		mMapView = (MapView) findViewById(R.id.bmapView);
		
	
		txt_sh = (TextView) findViewById(R.id.txt_sh);
		txt_qy = (TextView) findViewById(R.id.txt_qy);
		tv_title = (TextView) findViewById(R.id.tv_title);
		main_Tv = (LinearLayout) findViewById(R.id.main_Tv);

        mBaiduMap = mMapView.getMap();
		// Initial zoom until a centering update replaces the map status.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.animateMapStatus(u);
		
        //打开定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		
		//确认自己的位置
		initLocation();
		
		// This bundle is also captured by the tab listeners below, which reread the lists from it.
		Bundle  bundle  =  getIntent().getExtras();
		if(bundle.get("current") != null ) {
			tv_title.setVisibility(View.VISIBLE);
			main_Tv.setVisibility(View.GONE);
			SerializableMap map = (SerializableMap) bundle.get("current");
			// STYPE "2" selects the nearby-companies title; any other value selects the
			// nearby-merchants title.
			if("2".equals(map.get("STYPE").toString())){
				tv_title.setText("附近企业");
			}else {
				tv_title.setText("附近商户");
			}
			
			// Y is the latitude and X the longitude. Each must be stored as a Double, because the
			// cast from Object unboxes it.
			LatLng cenpt = new LatLng((double)map.get("Y"),(double)map.get("X"));
			//定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(cenpt)
					.zoom(14)
					.build();
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			Bundle  bdata  =  new Bundle();
			bdata.putParcelable("mdata", map);
			// setlabel takes latitude first, then longitude.
			setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
		
		}else {
			tv_title.setVisibility(View.GONE);
			main_Tv.setVisibility(View.VISIBLE);
			if(bundle.get("mlist0") !=null){
				mlist0 = new ArrayList<SerializableMap>((ArrayList<SerializableMap>)bundle.get("mlist0"));
				// Draws at most 10 markers. With 25 entries, indices 0 to 9 are drawn; with 3, all
				// three are drawn; with 0, the toast is shown.
				if(mlist0.size()>0 && mlist0.size()<10){
					for(int i=0;i<mlist0.size();i++){
						SerializableMap map = mlist0.get(i);
						Bundle  bdata  =  new Bundle();
						bdata.putParcelable("mdata", map);
						setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
					}
				}else if(mlist0.size()>=10){
					for(int i=0;i<10;i++){
						SerializableMap map = mlist0.get(i);
						Bundle  bdata  =  new Bundle();
						bdata.putParcelable("mdata", map);
						setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
					}
				}else {
					ToastUtil.showShortToast(getApplicationContext(),"没有商户信息！");
				}
			}else {
				ToastUtil.showShortToast(getApplicationContext(),"没有商户信息！");
			}
		}
		
		// Returning true consumes the tap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				Bundle  bundle  =  marker.getExtraInfo();
				SerializableMap map= (SerializableMap) bundle.get("mdata");;
				Intent intent=new Intent(getApplicationContext(), BusinessOpportunityDetailActivity.class);
				// The whole marker bundle is forwarded, so the detail screen finds the entry under
				// "mdata".
				intent.putExtras(bundle);
				startActivity(intent);
				return true;
			}
		});
		
		txt_sh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The selected tab gets the light text and the filled half background, and the
				// other tab gets the opposite.
				txt_sh.setTextColor(Color.parseColor("#e5f3fe"));
				txt_qy.setTextColor(Color.parseColor("#019cdc"));
				txt_sh.setBackgroundResource(R.drawable.opp_layout_left_half);
				txt_qy.setBackgroundResource(R.drawable.opp_layout_right_half_normal);
				// Removes the previous tab's markers before the list is redrawn.
				mBaiduMap.clear();
				if(bundle.get("mlist0") !=null){
					mlist0 = new ArrayList<SerializableMap>((ArrayList<SerializableMap>)bundle.get("mlist0"));
					if(mlist0.size()>0 && mlist0.size()<10){
						for(int i=0;i<mlist0.size();i++){
							SerializableMap map = mlist0.get(i);
							Bundle  bdata  =  new Bundle();
							bdata.putParcelable("mdata", map);
							setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
						}
					}else if(mlist0.size()>=10){
						for(int i=0;i<10;i++){
							SerializableMap map = mlist0.get(i);
							Bundle  bdata  =  new Bundle();
							bdata.putParcelable("mdata", map);
							setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
						}
					}else {
						ToastUtil.showShortToast(getApplicationContext(),"没有商户信息！");
					}
				}else {
					ToastUtil.showShortToast(getApplicationContext(),"没有商户信息！");
				}
			}
		});
		
		// Mirrors the merchant tab but reads clist and shows its own toast.
		txt_qy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				txt_sh.setTextColor(Color.parseColor("#019cdc"));
				txt_qy.setTextColor(Color.parseColor("#e5f3fe"));	
				txt_sh.setBackgroundResource(R.drawable.opp_layout_left_half_normal);
				txt_qy.setBackgroundResource(R.drawable.opp_layout_right_half);
				mBaiduMap.clear();
				if(bundle.get("clist") !=null){
					clist = new ArrayList<SerializableMap>((ArrayList<SerializableMap>)bundle.get("clist"));
					if(clist.size()>0 && clist.size()<10){
						for(int i=0;i<clist.size();i++){
							SerializableMap map = clist.get(i);
							Bundle  bdata  =  new Bundle();
							bdata.putParcelable("mdata", map);
							setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
						}
					}else if(clist.size()>=10){
						for(int i=0;i<10;i++){
							SerializableMap map = clist.get(i);
							Bundle  bdata  =  new Bundle();
							bdata.putParcelable("mdata", map);
							setlabel((double)map.get("Y"),(double)map.get("X"),bdata);
						}
					}else {
						ToastUtil.showShortToast(getApplicationContext(),"没有企业信息！");
					}
				}else {
					ToastUtil.showShortToast(getApplicationContext(),"没有企业信息！");
				}
			}
		});
		
	}
	
	/**
	 * The first argument becomes the latitude and the second the longitude, whatever the parameter
	 * names say.
	 */
	private void setlabel(Double x,Double y,Bundle  bundle){
		//定义Maker坐标点
		LatLng point = new LatLng(x,y);
		//构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		    .position(point)
			.zIndex(14)
		    .icon(bitmap);
		//在地图上添加Marker，并显示
		Marker maker =  (Marker) mBaiduMap.addOverlay(option);
		// The click listener reads this bundle back through getExtraInfo.
		maker.setExtraInfo(bundle);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// The listener may already have stopped the client after a fix; calling stop here ends any
		// updates still running.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}
	
	/*************************************************定位***********************************************/
	
	/**
	 * 确认自己的位置
	 */
	private void initLocation(){
		
		//初始化定位
		mLocationClient = new LocationClient(this);
		//注册定位监听
		mLocationClient.registerLocationListener( myListener);
		//配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		//打开gps
		option.setOpenGps(true); 
		//设置坐标类型
		option.setCoorType("bd09ll");
		//定位请求间隔（毫秒）
		option.setScanSpan(1000);
		// Updates arrive about once per second until the listener stops the client.
		mLocationClient.setLocOption(option);

		// Results are delivered to myListener.
		mLocationClient.start();
		
	}
	
	/**
	 * 定位监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(null != location){
				// Only GPS, network, offline and cache results count as a fix. Other types are
				// only logged below.
				int locType = location.getLocType();
				if(locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
						|| locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeCacheLocation){
					// Stopping on the first fix means the map recenters once and does not follow
					// later movement.
					mLocationClient.stop();
					
					//构造定位数据
					MyLocationData locData = new MyLocationData.Builder().direction(100).accuracy(location.getRadius()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
					
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
					// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
					// false turns off direction display, and icon_geo replaces the default
					// location icon.
					MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker);
					mBaiduMap.setMyLocationConfigeration(config);
					
					// Moves the view to the device at zoom 14, replacing any centering done in
					// onCreate.
					LatLng cenpt = new LatLng(location.getLatitude(),location.getLongitude());
					//定义地图状态
					MapStatus mMapStatus = new MapStatus.Builder()
							.target(cenpt)
							.zoom(14)
							.build();
					//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					//改变地图状态
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				 
				}
				//Receive Location
				StringBuffer sb = new StringBuffer(256);
				// The summary is built for every non-null result, including failed ones. GPS
				// results add speed and satellite count, and network results add the address.
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				
				if (location.getLocType() == BDLocation.TypeGpsLocation){
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				} 
				
				// Only logged; the map is not changed here.
				Log.d("baidulbs", sb.toString());
			}
			
		}
	}
	
	
}
