/*
 * Launches another installed app with the user's area and role details, or downloads and installs
 * its package. startProgram resolves the target's first main activity and passes the constructor's
 * values as extras. DownloadProgram shows a progress dialog, then on a background thread asks the
 * server for the package URL, streams the file to external storage while updating the dialog,
 * opens the system installer on success and dismisses the dialog either way.
 */
package com.valvalio.appclient.tools;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//运行其他项目
public class MoveProject
{
	private Context context;
	private PackageManager manager;
	//地市Id
	private String LatnId;
	//是否为经理或管理者
	private Boolean isManager;
	//文件类型
	private String fileType;
	//部分地区刚开始进入时，不可以选择，所以判断一下传过来的值
	private String areaTypeId;
	//爱营销登录系统的类型
	private String loginSysType;

	public MoveProject(Context context,PackageManager manager,String latnId,Boolean isManager,String fileType,String areaTypeId,String loginSysType)
	{
		this.context = context;
		this.manager = manager;
		this.LatnId = latnId;
		this.isManager = isManager;
		this.fileType = fileType;
		this.areaTypeId = areaTypeId;
		this.loginSysType = loginSysType;
	}
	public void DownloadProgram()
	{
		downLoadApk();
	}
	//打开其他应用
	public void startProgram(String projectName)
	{
		Intent link = new Intent();
		link.setAction(Intent.ACTION_MAIN);
		link.setPackage(projectName);
		// ACTION_MAIN limited to the package matches its launchable entry points; when none match,
		// nothing is started.
		List<ResolveInfo> resolveInfo = manager.queryIntentActivities(link, 0);
		if (resolveInfo.size() > 0)
		{
			// Only the first match is used, so an app with several main activities opens at
			// whichever the package manager lists first.
			ResolveInfo ri = resolveInfo.get(0);
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(projectName,ri.activityInfo.name);
			intent.setComponent(comp);
			intent.putExtra("latn_id", LatnId);
			intent.putExtra("isManager", isManager);
			intent.putExtra("areaTypeId",areaTypeId);
			intent.putExtra("loginSysType", loginSysType);
			context.startActivity(intent);
		}
	}
	public String getBody(String desc) throws Exception
	{
		// The query string is appended directly to the servlet base URL.
		String url = JsonAConUtil.ServletUrl + desc;
		LogUtil.d("执行语句", url);
		return JsonAConUtil.getContent(url);
	}
	/*
	 * 获取服务器上的软件信息，并判断存放新版本软件的URL
	 */
	public String getNewUpdateInfo()
	{
		String url = "";
		try
		{
			// Expects a JSON array of version records; only softUrl of the first record is read.
			String body = getBody("JSONData?queryType=qSoftVersion&sysType=gis&sType=android");
			JSONArray array = new JSONArray(body);
			if (array.length()>0)
			{
				url = array.getJSONObject(0).getString("softUrl");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns an empty string when the array is empty, the response is not valid JSON or the
		// request fails.
		return url;
	}
	private ProgressDialog progressDialog;
	protected void downLoadApk()
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		// The handler body is empty, so pressing cancel leaves the download thread running.
		progressDialog.setButton("取消",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
		progressDialog.show();
		new Thread(){
			
			@Override
			public void run() {
				
				//获取服务器上新版本的URL
				String path = getNewUpdateInfo();
				// For the map-location type the server answer is discarded and the URL comes from
				// the mobile configuration instead.
				if ("mapLocation".equals(fileType)) {
					
					path = com.sylaza.wademobile.tools.MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/MAPLOCATION");
				}
				LogUtil.d("path-------------------", path);
				//指定的URL即可下载到手机的存储器上
				File file = getFileFromServer(path, progressDialog);
				//安装下载的文件
				if (file != null) {
					// Only a file that finished downloading reaches installApk; any failure leaves
					// file null and skips installation.
					installApk(file);
				}
				// The dialog is dismissed on both outcomes, from the worker thread.
				progressDialog.dismiss();
			
			}
		}.start();
	}
	private void installApk(File file)
	{
		Intent intent =	new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package MIME type makes the system package installer handle the view request.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	//通过URL返回File
	public static File getFileFromServer(String path, ProgressDialog pd) {
		File file = null;
		// Without mounted external storage no request is made and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				try {
						URL url = new URL(path);
						conn = (HttpURLConnection) url.openConnection();
						// getContentLength gives -1 when the server sends no length, leaving the
						// dialog without a real maximum.
						pd.setMax(conn.getContentLength());
						is = conn.getInputStream();
						// Always written under the same name at the storage root, overwriting any
						// earlier download.
						file = new File(Environment.getExternalStorageDirectory(), "Gis.apk");
						fos = new FileOutputStream(file);
						bis = new BufferedInputStream(is);
						byte[] buffer = new byte[1024];
						int len;
						int total=0;
						while ((len =bis.read(buffer))!=-1) {
								fos.write(buffer, 0, len);
								total+= len;
								// Progress is the running byte count; for example, after three
								// full 1024-byte reads it is 3072.
								pd.setProgress(total);
							}
						fos.close();
						bis.close();
						is.close();
					} catch (MalformedURLException e) {
							e.printStackTrace();
							file = null;
						} catch (IOException e) 
						{ e.printStackTrace(); file = null; }
					finally {
						// Closes the streams on the error paths, where the explicit closes above
						// were skipped.
						FileUtils.closeQuietly(fos);
						FileUtils.closeQuietly(bis);
						FileUtils.closeQuietly(is);
						if (conn != null) {
							conn.disconnect();
						}
					}
		} else {
				file = null;
		}
		return file;
	}
}
