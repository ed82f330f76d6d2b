/*
 * Drives an in-app update. update() asks the user in a dialog, and on confirmation it shows the
 * progress bar and posts a DOWNLOAD message to mHandler. The handler runs downloadAPK on a new
 * thread, which posts INSTALL once the download succeeds. INSTALL opens the system package
 * installer on the downloaded file and then kills this app's process by name. The app name,
 * process name and component names are read once from MobileAppInfo in the constructor, and
 * downloadAPK and installAPK build the same file path, so the two must stay in step.
 */
package com.sylaza.wademobile.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.func.MobileApp;

import java.io.File;
import java.util.List;

public class AutoUpdate {  

	private WadeMobileActivity context;
	private ProgressBar progressBar;
	
	private String appName;
	private String processName;
	private String className;
	private String packageName;
	private String sourceDir;
	
	/**
	 * Message codes for mHandler: DOWNLOAD starts the fetch and INSTALL hands the file to the
	 * installer.
	 */
	private final int DOWNLOAD = 1; 
    private final int INSTALL = 2;  
  
    /**
     * Built with the no-argument constructor, the handler is bound to the Looper of the thread
     * that constructs this AutoUpdate, so its cases run there while the download runs on its own
     * thread.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// finish() sets the interrupt flag on the thread that calls it; when that is the
    		// handler's thread, later messages skip the switch and go straight to the base
    		// handler.
    		if(Thread.currentThread().isInterrupted()) {
                super.handleMessage(msg);
    		} else {
    			switch (msg.what) {
    			case DOWNLOAD:   
    				context.tip("下载资源");
    				// 下载在后台线程进行，不阻塞界面
    				new Thread() {
    					public void run() {
    				try {
    					// Progress goes from 30, set in update(), to 60 before the download and to
    					// 100 after it; the bar's maximum is 100.
    					progressBar.setProgress(60);
    					if(downloadAPK()) {
    						progressBar.setProgress(100);
    						Message msg = new Message();  
            	            msg.what = INSTALL;  
            	            // INSTALL is posted back through mHandler rather than handled here, so
            	            // the installation runs on the handler's thread instead of the
            	            // download thread.
            	            mHandler.sendMessage(msg);
    					} else {
    	    				progressBar.setProgress(100);;
    	                	finish();
    					}
    				} catch(Exception ex) {
    					// Any exception from the download, such as a missing update URL, is shown
    					// through context.alert with the close function.
    					context.alert(ex.getMessage(), MobileApp.Function.close.toString(), "['false']");
    				}
    					}
    				}.start();
    				break;   
    			case INSTALL:   
    				context.tip("安装更新");
    	            installAPK();   
    	            
    	            
    	            // Runs right after the install intent is started, ending the running app so
    	            // the new package can replace it.
    	            killProcess();   
    	            break;   
    			// Unknown message codes end the activity.
    			default:   
    	            finish();
    			}
    			super.handleMessage(msg);
    		}
    	}
    };
    
    public AutoUpdate(WadeMobileActivity context) {   
    	this.context = context;
		appName = MobileAppInfo.getInstance(this.context).getAppName(); 
		processName = MobileAppInfo.getInstance(this.context).getProcessName(); 
		className = MobileAppInfo.getInstance(this.context).getClassName(); 
		packageName = MobileAppInfo.getInstance(this.context).getPackageName(); 
		sourceDir = MobileAppInfo.getInstance(this.context).getSourceDir(); 
    }
    
	/**
	 * The progress bar is looked up only when the user confirms, so the activity's layout must
	 * hold a view with id updateProgressBar by then; progressBar stays null until that click.
	 */
	public void update() {
		Builder dialog = new AlertDialog.Builder(context);
		
        dialog.setTitle("系统更新");   
        dialog.setMessage("发现新版本，请更新！");   
        dialog.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {   

            public void onClick(DialogInterface dialog, int which) {   
                dialog.cancel();   

				progressBar = (ProgressBar)context.findViewById(context.getR("id", "updateProgressBar"));

		        progressBar.setIndeterminate(false);   
		        progressBar.setVisibility(View.VISIBLE);
		        progressBar.setMax(100);
		        progressBar.setProgress(30);

                Message msg = new Message();   
                msg.what = DOWNLOAD;   
                mHandler.sendMessage(msg);   
            }   
        }).setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int whichButton) {   
            	finish();
            }   
        }).create();
		
		dialog.show(); 
	}
  
    /**
     * Returns true when no version URL is configured. Otherwise it posts an empty body to that URL
     * and compares the reply with the cached APP_VERSION, but it returns true on every path, so
     * callers get either true or the request's exception.
     */
    public boolean isNewVersion() throws Exception { 
    	Object version = MobileCache.getInstance().get(MobileCache.APP_VERSION);
    	String requestUrl = MobileConfig.getInstance().getAppVersionUrl();
    	if(null == requestUrl || requestUrl.equals("")) {
    		return true;
    	}
    	
    	String serverVersion = MobileHttp.postRequest(requestUrl, "");
    	if(null != version) {
    		if(version.equals(serverVersion)) {
    			// a matching version still counts as new
    		} 
    	}
    	return true;
    }
    
	@SuppressWarnings("unused")
	private boolean downloadAPK() throws Exception { 
		// A null update URL raises an exception with a message, while an empty one is passed on to
		// httpDownload.
		String updateUrl = MobileConfig.getInstance().getAppUpdateUrl(); 
    	if(null == updateUrl) 
    		throw new Exception("请先配置更新的url");
    		
    	// Example: with appName "demo" the file is written to the SD path followed by the
    	// separator and "demo.apk"; installAPK rebuilds this exact path.
    	String fileName = MobileAppInfo.getSDPath() + File.separator + appName + ".apk";
		MobileHttp.httpDownload(updateUrl, fileName);
		// Returns true whenever httpDownload returns without throwing; download errors reach the
		// handler's catch as exceptions.
		return true;
    }   
  
    /**
     * Walks every running process that ActivityManager reports and kills each one whose name
     * equals processName from MobileAppInfo.
     */
    private void killProcess() { 
    	ActivityManager activityMan = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
    	int len = process.size();
    	for(int i = 0; i < len; i++) {
    		if(process.get(i).processName.equals(processName)) {
    			Process.killProcess(process.get(i).pid);
    		}
    	}
    }
    
    private void installAPK() { 
    	String fileName = MobileAppInfo.getSDPath() + File.separator + appName + ".apk";
		
        Intent intent = new Intent(Intent.ACTION_VIEW);   
        // The package-archive MIME type makes the system installer handle the file URI.
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");   
        context.startActivity(intent);   
    }   
  
    @SuppressWarnings("unused")
	private void invokeAPK() {
    	Intent intent = new Intent();   
        intent.setComponent(new ComponentName(packageName, className));   
        context.startActivity(intent);
    }   
    
    /**
     * Returns true when at least one activity resolves for the settings screen of installed-app
     * details, with appName passed as the package-name extra.
     */
    private boolean checkApp() {
    	Intent intent = null;   
        intent = new Intent(Intent.ACTION_VIEW);   
        intent.setClassName("com.android.settings",   
                "com.android.settings.InstalledAppDetails");   
        intent.putExtra("com.android.settings.ApplicationPkgName", appName);   
        List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(intent, 0);   
        if(acts.size() > 0) 
        	return true;
        else
        	return false;
    }
    
    /**
     * Interrupts the calling thread before finishing the activity; on the handler's thread this
     * flag makes handleMessage ignore later messages.
     */
    public void finish() {   
    	Thread.currentThread().interrupt(); 
    	context.finish();
    }
    
    /**
     * Passes the call on to the wrapped activity's onDestroy.
     */
    protected void onDestroy() {   
    	context.onDestroy();
    } 
}
