/*
 * Shows a two-page screen: the first page lists a catalogue of APKs built in code, and the second
 * lists only those whose file already exists in the external storage root. Swiping, or tapping one
 * of the two tab labels, changes the ViewPager page. Each page change rebuilds that page's list
 * and slides a cursor image under the chosen tab. A download button fetches the APK over HTTP on a
 * background thread while a ProgressBarDialog shows progress and serves as the cancel flag, and a
 * finished file is handed to the package installer.
 */
package com.valvalio.appclient.activity.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.FileUtils;
import com.valvalio.appclient.tools.ProgressBarDialog;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftManagerActivity extends JSONWadeActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private View layout1 = null;// 关联viewpager控件的xml布局文件
	private View layout2 = null;// 关联viewpager控件的xml布局文件
	private ArrayList<View> pageViews;
	private LayoutInflater mInflater;
	private TextView tv_1;
	private TextView tv_2;
	private ImageView cursor;// 动画图片
	private MyPagerAdapter myAdapter;
	private ListView listview_detail;// 软件详细信息列表
	private ListView listview_download; // 下载列表
	private DownloadAdapter adapter1;
	private DownloadAdapter adapter2;
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> data2;
	/**
	 * Set in InitImageView as half the screen width minus the cursor width, e.g. width 720 and
	 * bmpW 100 give 260.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Left positions of the cursor under tab 1 and tab 2: with offset 260 and bmpW 100, one = 130
	 * and two = 130*3+100 = 490, which centres the cursor under each half of a 720-pixel screen.
	 */
	int one ;
	int two ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_manager);
		init();
		InitImageView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume, so each resume installs a new listener in place of the previous
		// one.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				View view = pageViews.get(arg0);
				// Page 1 is re-filtered on every visit, so files downloaded since the last visit
				// show up in the download list.
				if (arg0 == 0) {
					showDeatilListView();
				} else {
					showDownLoadListView();
				}
				one = offset / 2;
				two = one * 3 + bmpW;
				Animation animation = null;
				// Slides from the previous tab's position to the new one; currIndex is updated
				// only after this, so it still names the page being left.
				switch (arg0) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					break;
				}
				currIndex = arg0;
				// A TranslateAnimation does not move the view itself, so fill-after is what keeps
				// the cursor drawn at the end position.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
		});
	}

	/**
	 * Only selects the page; the list refresh and the cursor move come from onPageSelected.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_1:
			viewPager.setCurrentItem(0);
			break;
		}
	}

	/**
	 * The list views are looked up inside the inflated layouts before showDeatilListView fills one
	 * of them, and pageViews is filled before the adapter is set because getCount reads its size.
	 */
	private void init() {
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mInflater = getLayoutInflater();
		cursor = (ImageView) findViewById(R.id.cursor);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);

		layout1 = mInflater.inflate(R.layout.soft_introduce, null);
		layout2 = mInflater.inflate(R.layout.download_manager, null);

		listview_detail = (ListView) layout1.findViewById(R.id.listview);
		listview_download = (ListView) layout2.findViewById(R.id.listview);

		showDeatilListView();

		// 添加软件介绍信息，下载管理
		pageViews.add(layout1);
		pageViews.add(layout2);

		// 数据适配器
		myAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * 显示软件详细信息和下载按钮
	 */
	private void showDeatilListView() {
		// 获取软件信息
		data = new ArrayList<Map<String, Object>>();

		// Each entry is a map whose keys are read by DownloadAdapter, downLoadOnClick and
		// listviewOnItemOnClick; the url is the configured base URL with the file name appended.
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("name", "Gis.apk");
		item1.put("detail", "Gis apk sssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
		item1.put("url", MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/SOFT") + "Gis.apk");
		item1.put("picture", R.drawable.my_project_45);
		item1.put("creatDate", "2013.03.11");
		item1.put("version", "1.0");
		item1.put("isDownloading", false);

		data.add(item1);

		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("name", "CSS-M.apk");
		item2.put("detail", "CSS-M apk 下载");
		item2.put("url", MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/SOFT") + "CSS-M.apk");
		item2.put("picture", R.drawable.my_project_45);
		item2.put("creatDate", "2013.03.11");
		item2.put("version", "1.0");

		data.add(item2);

		// The list is built in "detail" mode here and in "download" mode in showDownLoadListView.
		adapter1 = new DownloadAdapter(data, this, "detail");
		listview_detail.setAdapter(adapter1);
		listview_detail.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * 显示下载列表
	 */
	private void showDownLoadListView() {
		data2 = new ArrayList<Map<String, Object>>();
		// Keeps the same map objects whose file name exists in the storage root, so positions in
		// data2 differ from those in data whenever an earlier file is missing.
		for (int i = 0; i < data.size(); i++) {
			if (fileIsExists(data.get(i).get("name").toString())) {
				data2.add(data.get(i));
			}
		}
		adapter2 = new DownloadAdapter(data2, this, "download");
		listview_download.setAdapter(adapter2);
		listview_download.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * 初始化动画图片的位置
	 */
	private void InitImageView() {
		// 获取动画图片宽度及屏幕尺寸
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_1).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The int cast drops any fractional density, e.g. 1.5 becomes 1; the value is only logged.
		int densityDpi = (int) dm.density;
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		Log.e("当前屏幕分辨率:", widthPixels + " * " + heightPixels);
		Log.e("density:", densityDpi + "");
		offset = (widthPixels / 2 - bmpW);
		// Moves the cursor from 0 to offset/2, the position `one` that onPageSelected later uses
		// for tab 1.
		Animation animation = new TranslateAnimation(0, offset / 2, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(100);
		// 初始化动画图片位置
		cursor.startAnimation(animation);
	}

	/**
	 * 下载按钮
	 */
	public void downLoadOnClick(final View v) {
		// The button's tag holds the row position in data; an existing file triggers a
		// confirmation dialog, otherwise the download starts at once.
		if (fileIsExists(data.get((Integer) v.getTag()).get("name").toString())) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("文件已存在，是否下载最新版本").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk(data.get((Integer) v.getTag()).get("url").toString(), data.get((Integer) v.getTag()).get("name").toString());
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ToastUtil.showShortToast(SoftManagerActivity.this, "已取消下载");
				}
			}).create().show();
		} else {
			downLoadApk(data.get((Integer) v.getTag()).get("url").toString(), data.get((Integer) v.getTag()).get("name").toString());
		}
	}

	/**
	 * 下载apk
	 */
	protected void downLoadApk(final String url, final String apkName) {
		// The dialog's showing state is the cancel signal: the cancel button closes it, which
		// stops the copy loop in getFileFromServer and makes run() discard the file.
		final ProgressBarDialog pd = new ProgressBarDialog(this);
		pd.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		pd.show();
		// 取消下载
		ProgressBarDialog.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.cancel();
			}
		});

		// The download runs off the UI thread; after it returns, a still-showing dialog means the
		// copy was not cancelled, so the file is installed, while a cancelled partial file is
		// deleted.
		new Thread() {
			@Override
			public void run() {
				File file = getFileFromServer(url, pd, apkName);
				// SD卡不可用或连接失败时没有文件
				if (file != null) {
					if (pd.isShowing()) {
						installApk(file);
					} else {
						// 文件不完整删除
						file.delete();
					}
				}
				pd.dismiss();
			}
		}.start();
	}

	/**
	 * Returns null when external storage is not mounted, when the URL is malformed, or after an
	 * IOException. A cancelled download returns the partial file, so the caller must check
	 * pd.isShowing to tell it from a complete one.
	 */
	public static File getFileFromServer(String path, ProgressBarDialog pd, String apkName) {
		File file = null;
		// 判断SD卡存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				// 获取文件大小
				pd.setDMax(conn.getContentLength());
				is = conn.getInputStream();
				file = new File(Environment.getExternalStorageDirectory(), apkName);
				fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Copies 1 KB chunks until end of stream or until the dialog is closed, reporting
				// the running total, e.g. three full reads report 1024, 2048, then 3072.
				while (pd.isShowing()) {
					if ((len = bis.read(buffer)) == -1) {
						break;
					}
					fos.write(buffer, 0, len);
					total += len;
					pd.setDProgress(total);
				}
				fos.close();
				bis.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 文件不完整删除
				if (file != null) {
					file.delete();
					file = null;
				}
			} finally {
				// Runs on every path, including after exceptions, so the stream and connection are
				// released even when the explicit closes above are skipped.
				FileUtils.closeQuietly(fos);
				FileUtils.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return file;
	}

	// 安装apk
	private void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type passes the file URI to whichever app
		// handles APK installation.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 判断文件是否存在
	public boolean fileIsExists(String apkName) {
		// Looks only in the external storage root, the same place getFileFromServer writes.
		File f = new File(Environment.getExternalStorageDirectory(), apkName);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public void installedOnClick(View v) {
		// This button sits in the download list, so its tag is a position in data2, not in data.
		File f = new File(Environment.getExternalStorageDirectory(), data2.get((Integer) v.getTag()).get("name").toString());
		if (f.exists()) {
			ToastUtil.showShortToast(this, "文件已存在，可直接安装");
			installApk(f);
		}
	}

	public void listviewOnItemOnClick(View v) {
		// Passes each catalogue field as a string extra; picture is a drawable resource id, so it
		// arrives as that id in decimal text.
		Intent i = new Intent(this, SoftDetailActivity.class);
		i.putExtra("name", data.get((Integer) v.getTag()).get("name").toString());
		i.putExtra("detail", data.get((Integer) v.getTag()).get("detail").toString());
		i.putExtra("url", data.get((Integer) v.getTag()).get("url").toString());
		i.putExtra("picture", data.get((Integer) v.getTag()).get("picture").toString());
		i.putExtra("creatDate", data.get((Integer) v.getTag()).get("creatDate").toString());
		i.putExtra("version", data.get((Integer) v.getTag()).get("version").toString());
		System.out.println("picture:" + (Integer) data.get((Integer) v.getTag()).get("picture"));
		startActivity(i);
	}

	/**
	 * Serves the two prebuilt views from pageViews: instantiateItem attaches a view and returns
	 * the view itself as its key, which isViewFromObject matches by identity, and destroyItem
	 * detaches it again. saveState returns null, so the pager keeps no adapter state.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
