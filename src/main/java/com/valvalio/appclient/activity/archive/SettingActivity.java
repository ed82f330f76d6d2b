/*
 * Lets the user set a notification interval in minutes and switch a background notification
 * service on or off. Both values are stored in the private "TIMESETTING" preferences. The interval
 * is stored in milliseconds and converted back to minutes for display. Tapping the field opens a
 * dialog that validates and saves a new value, and the checkbox saves its state and then starts or
 * stops the service. setData posts settings to the server on a worker thread and reports the
 * result through the handler's codes 17, 18 and 19.
 */
package com.valvalio.appclient.activity.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends JSONWadeActivity {

	private JSONArray array;
	private List<String> list;
	
	private EditText timeSetting;  
	private CheckBox checkBox;

	/**
	 * Holds "time" as milliseconds in an int and "service_state" as a boolean; both are read in
	 * init and written by the listeners.
	 */
	private SharedPreferences timeSettings;//使用SharedPreferences来保存用户的设置信息
	
	private TextView txttitle;
	
	private String targetId;
	private String areaId;
	private String sendCycle;
	private String weekNo;
	private String sendTimeType;
	private String sendBegin;
	private String sendEnd;
	private String sendTime;
	
	//底部菜单控件
	private RelativeLayout imageView_search,imageView_more,imageView_home,imageView_show;
	private LinearLayout iv_home_z,iv_search_z,iv_show_z,iv_set_z;
	private ImageView iv_home_r,iv_home_l,iv_search_l,iv_search_r,iv_show_l,iv_show_r,iv_set_l;
	private ImageView iv_home_z_c,iv_search_z_c,iv_show_z_c,iv_set_z_c,iv_set_r;

	
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
		initMenu(this, 2);
	}
	
	private void init() {
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
	    imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
	    imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
	    imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		timeSettings=getSharedPreferences("TIMESETTING",Activity.MODE_PRIVATE);//获得该Activity的SharedPreferences对象
		
		txttitle = (TextView) findViewById(R.id.tv);
		txttitle.setText("服务相关设置");
		
		timeSetting=(EditText)findViewById(R.id.timeSettingEditText);
		// Stored milliseconds become whole minutes, e.g. 900000 / 60000 = 15; with no saved value
		// the field shows 0.
		int time=timeSettings.getInt("time", 0)/(60*1000);
		System.out.println("setting:"+time);
		timeSetting.setText(time+"(分钟)");
		timeSetting.setOnClickListener(onClickListener);
		
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// The checkbox hint mirrors the saved state as text, using the same default as setChecked
		// below.
		if(timeSettings.getBoolean("service_state",false)){
			checkBox.setHint("是");
		}else{
			checkBox.setHint("否");
		}
		checkBox.setChecked(timeSettings.getBoolean("service_state",false));
		checkBox.setOnClickListener(onClickListener);

	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				// Element 0 is the server's ResultNum; only the string "1" counts as success.
				if ("1".equals(list.get(0).toString())) {
					ToastUtil.showShortToast(SettingActivity.this, "设置成功");
				} else {
					ToastUtil.showShortToast(SettingActivity.this, "设置失败");
				}
				break;
			case 18:
				ToastUtil.showLongToast(SettingActivity.this, "获取数据网络发生异常");
				break;
			case 19:
				ToastUtil.showLongToast(SettingActivity.this, "没查找到匹配的数据");
				// When the server returns nothing, the screen is closed after the toast.
				finish();
				break;
			default:
				break;
			}
			// Dismisses the progress dialog after every message, including unknown codes.
			progressDialog.dismiss();
		}
	};
	
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The explicit package limits the start and stop calls to a service inside this app
			// that answers this action.
			Intent intent=new Intent("com.valvalio.appclient.NotificationService.start");
			intent.setPackage(getPackageName());
			switch(v.getId()){
			case R.id.timeSettingEditText:
				show("服务时间设置",getInstance(SettingActivity.this),LayoutInflater.from(SettingActivity.this));
			break;
				
			case R.id.checkBox:
				if(checkBox.isChecked()){
					// The preference is saved before the service starts, so the service reads the
					// new state when it is created.
					timeSettings.edit().putBoolean("service_state", true).commit();
					startService(intent);
					checkBox.setHint("是");
					ToastUtil.showShortToast(SettingActivity.this, "服务已开启");
				} else{
					timeSettings.edit().putBoolean("service_state", false).commit();
					stopService(intent);
					checkBox.setHint("否");
					ToastUtil.showShortToast(SettingActivity.this, "当前服务已关闭");
				}
				break;
			default:
				break;
			}
		}
	};

	public AlertDialog.Builder getInstance(Context context){
		return new AlertDialog.Builder(context);
	}
	
	public void show(String title, AlertDialog.Builder builder,
			LayoutInflater inflater) {
		
		builder.setTitle(title);
		final View view = inflater.inflate(R.layout.message, null);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) view.findViewById(R.id.dialogtimesetting);
				// Rejects empty text, a literal "0" and values too large to store. Minutes are stored times 60000, so 15
				// becomes 900000. Any value above 35791 exceeds the int range after multiplying.
				if (!editText.getText().toString().equals("") && !editText.getText().toString().equals("0")
						&& Long.parseLong(editText.getText().toString()) <= Integer.MAX_VALUE / (60*1000)) {
					SharedPreferences.Editor editor=timeSettings.edit();
					editor.putInt("time", Integer.parseInt(editText.getText().toString())*(60*1000));
					editor.commit();
					// The field shows the text as typed, while the stored value is the
					// milliseconds computed above.
					timeSetting.setText(editText.getText().toString()+"(分钟)");
					ToastUtil.showShortToast(SettingActivity.this, "您当前设置间隔时间为"+editText.getText().toString()+" 分钟");
				} else {
					ToastUtil.showShortToast(SettingActivity.this, "时间不能为空或0，请重新设置");
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	private void setData() {
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				list = new ArrayList<String>();
				try {
					// Every query parameter comes from fields of this class, and unset fields are
					// appended as the text "null".
					String body = getBody("JSONMessagePush?QType=ManagerIndex&latnId="+getLatnId()+"&managerId="+getManagerId()+
									"&targetId="+targetId+
									"&areaId="+areaId+
									"&sendCycle="+sendCycle+
									"&weekNo="+weekNo+
									"&sendTimeType="+sendTimeType+
									"&sendBegin="+sendBegin+
									"&sendEnd="+sendEnd+
									"&sendTime="+sendTime);
					array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						// ResultNum is added first and ResultDesc second, because the handler
						// reads index 0 as the result code.
						SettingActivity.this.list.add(obj.getString("ResultNum"));
						SettingActivity.this.list.add(obj.getString("ResultDesc"));
						handler.sendEmptyMessage(17);
					}else{
						handler.sendEmptyMessage(19);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a JSON parse error, becomes code 18.
					handler.sendEmptyMessage(18);
				}
			};
		}.start();
	}

}
