/*
 * Plugin serving the page's app actions: closing the app, a progress dialog, two key-value stores,
 * and file reads and writes. execute parses args as a JSON array and picks the Function constant
 * whose name equals the action. It then reads positional arguments from the array and wraps any
 * returned string in an OK result; on an exception it shows the message as a tip and wraps it in
 * an ERROR result. The session store is a HashMap kept in MobileCache, and the local store is a
 * private SharedPreferences file; both use the same name. Only the dialog actions run on a
 * background thread, as isSynchronized decides.
 */
package com.sylaza.wademobile.func;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.tools.FileOper;
import com.sylaza.wademobile.tools.MobileAppInfo;
import com.sylaza.wademobile.tools.MobileCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;

public class MobileApp extends Plugin {
    
 /**
  * Constant names must match action strings exactly, since execute and isSynchronized both call
  * valueOf; an unknown action throws IllegalArgumentException, which execute or the manager turns
  * into ERROR.
  */
 public enum Function {
	 close, activityStart, activityStop, addSessionStorage, getSessionStorage,removeSessionStorage,clearSessionStorage,addLocalStorage, getLocalStorage,removeLocalStorage,clearLocalStorage,readFile,writeFile,appendFile
 };

 /**
  * Progress dialog on screen, or null; it is cleared by activityStart before a new one is shown,
  * by activityStop, and by the cancel listener.
  */
 private ProgressDialog spinnerDialog = null;
 
 public MobileApp(WadeMobileActivity context) {
     super(context);
 }

 /**
  * Executes the request and returns PluginResult.
  *
  * @param action        The action to execute.
  * @param args          JSON array string of arguments for the plugin.
  * @param jsCallback    The callback key used when calling back into JavaScript.
  * @return              A PluginResult object with a status and message.
  */
 public PluginResult execute(String action, String args,String jsCallback,long waitoutTime) {        
     PluginResult.Status status = PluginResult.Status.OK;
     PluginResult pluginResult = null;
     try {
    	 JSONArray param = null;
    	 // Null or empty args leave param null, so an action that reads arguments then throws
    	 // NullPointerException and returns ERROR.
    	 if(args!=null && !args.equals("")){
    		 param = new JSONArray(args);
    	 }
         Function func = Function.valueOf(action);
         switch(func){
	         case close:
	         	this.close(param.getString(0));
	         	break;
	         case activityStart:
	         	this.activityStart(param.getString(0),param.getString(1));
	         	break;
	         case activityStop:
	         	this.activityStop();
	         	break;	         
	         case addSessionStorage:
	        	this.addSessionStorage(param.getString(0),param.getString(1));
	            break;
	         case getSessionStorage:
	            // The arguments are the key and then a default; the value found, or the default,
	            // is JSON-quoted as the message.
	            pluginResult = new PluginResult(status, this.getSessionStorage(param.getString(0),param.getString(1)));
	            break;
	         case removeSessionStorage:
	            this.removeSessionStorage(param.getString(0));
		        break;
	         case clearSessionStorage:
	            this.clearSessionStorage();
	         	break;
	         case addLocalStorage:
	        	this.addLocalStorage(param.getString(0),param.getString(1));
	            break;
	         case getLocalStorage:
	            pluginResult = new PluginResult(status, this.getLocalStorage(param.getString(0),param.getString(1)));
	            break;
	         case removeLocalStorage:
	            this.removeLocalStorage(param.getString(0));
	            break;  
	         case clearLocalStorage:
		        this.clearLocalStorage();
		        break;
	         case readFile:
		        // The arguments are the file name and then a flag: 1 means the app-named folder
		        // under the SD path, 2 the SD path itself, and any other value the app's private
		        // files.
		        pluginResult = new PluginResult(status, this.readFile(param.getString(0),param.getInt(1)));
		        break;
	         case writeFile:
	         {
		       	// The arguments are content, file name and flag; the result message is the path
		       	// written.
		       	String writePath = this.writeFile(param.getString(0),param.getString(1),param.getInt(2));
		       	pluginResult = new PluginResult(status, writePath);
		        break;
	         }
	         case appendFile:
	         {
		       	String appendPath = this.appendFile(param.getString(0),param.getString(1),param.getInt(2));
		       	pluginResult = new PluginResult(status, appendPath);
		        break;
	         }
         }    	     
         // Actions that return nothing, such as close or the store setters, get a plain OK result.
         if(pluginResult == null){
        	 pluginResult = new PluginResult(status);
         }
     }catch(Exception e){
    	 // The failure text is shown to the user as a tip and also returned in the ERROR result.
    	 context.tip(e.getMessage());
    	 pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
     }
     return pluginResult;
 }
 
 	protected void close(String showConfirm) {
     	if(context instanceof WadeMobileActivity){
     		// Only the exact string "true" asks for confirmation before shutting down; anything
     		// else, including null, finishes the activity at once.
     		if(showConfirm != null && "true".equals(showConfirm)){
     			context.shutdownByConfirm("确定要退出应用程序吗？"); 
     		}
     		else{
     			context.finish();
     		}
     	}
     }
    
     /**
      * activityStart and activityStop run asynchronously.
      *
      * @param action
      * @return
      */
     public boolean isSynchronized(String action)  {
    	 // Returns true for activityStart and activityStop, so the manager runs them on a new
    	 // thread; their dialog work is still posted to the UI thread.
    	 Function func = Function.valueOf(action);
    	 if(func.equals(Function.activityStart) || func.equals(Function.activityStop)){
    		 return true;
    	 }else{
    		 return super.isSynchronized(action);
    	 }
     }
     
     /**
 	 * Finishes the activity.
 	 */
 	public synchronized void exit() {
 		this.context.finish();
 	}
    
     /**
 	 * Shows a cancelable progress dialog, replacing any open one.
 	 */
 	public synchronized void activityStart(String title, String message) {
  		// Dismisses any existing dialog first, so a second call replaces the dialog instead of
  		// stacking another.
  		if (this.spinnerDialog != null) {
  			this.spinnerDialog.dismiss();
  			this.spinnerDialog = null;
  		}
  		final MobileApp app = this;
  		final String DIALOG_TITLE = title;
  		final String DIALOG_MESSAGE = message;
  		Runnable runnable = new Runnable() {
  			public void run() {
  				// Shown as indeterminate and cancelable; cancelling clears the field, so a later
  				// activityStop finds nothing to dismiss.
  				app.spinnerDialog = ProgressDialog.show(app.context, DIALOG_TITLE, DIALOG_MESSAGE, true, true, 
  						new DialogInterface.OnCancelListener() {
  							public void onCancel(DialogInterface dialog) {
  								app.spinnerDialog = null;				
  							}
  						});
  				}
  		};
  		context.runOnUiThread(runnable);
 	}
 	
 	/**
 	 * Dismisses the progress dialog.
 	 */
  	public synchronized void activityStop() { 		
  		final MobileApp app = this;
  		// Dismissal is posted to the UI thread, the same queue as activityStart's runnable, so a
  		// stop posted after a start runs after it and sees that start's dialog.
  		context.runOnUiThread(new Runnable() {
  			public void run() {
  				if (app.spinnerDialog != null) {
  					app.spinnerDialog.dismiss();
  					app.spinnerDialog = null;
  				}
  			}
  		});
  	}
     
      private HashMap getSessionStorageMap(){
  	   // Returns the shared session map, creating and caching an empty one on first use, so later
  	   // calls and ClearSessionStorage all see the same map.
  	   Object obj = MobileCache.getInstance().get("WADE_MOBILE_STORAGE");
  	   HashMap map = null;
  	   if(obj != null){
  		   map = (HashMap) obj;
  	   }
  	   else{
  		   map = new HashMap<String,String>();
  		   MobileCache.getInstance().put("WADE_MOBILE_STORAGE", map);
  	   }
  	   return map;
     }
     
     /**
      * 设置SessionStorage
      * 
      */
 	protected void addSessionStorage(String key,String value) {
 		// Null or empty keys are ignored.
 		if(key == null || "".equals(key)){
 			return;
 		}
 		HashMap map = getSessionStorageMap();
 		map.put(key, value);
 	}
     
     /**
      * 取得SessionStorage
      * @param key
      * @param def 
      * @return 字符串
      */
  	protected String getSessionStorage(String key,String def) {
 		if(key == null || "".equals(key)){
 			return null;
 		}
 		String str = null;
 		HashMap map = getSessionStorageMap();
 		Object obj = map.get(key);
 		if(obj!=null){
 			str = (String)obj;
 		}
 		// The default is used only when the key is absent or stored as null;
 		// getSessionStorage("k", "x") with no entry for k gives "x".
 		if(str==null && def != null){
 			str = def;
 		}
 		return str;
  	}
  	
  	/**
     * 删除SessionStorage
     * @param key
     */
 	protected void removeSessionStorage(String key) {
 		if(key == null || "".equals(key)){
 			return;
 		}
 		HashMap map = getSessionStorageMap();
 		map.remove(key);		
 	}
 	
 	
 	/**
     * 清空SessionStorage
     */
 	protected void clearSessionStorage() {
 		HashMap map = getSessionStorageMap();
 		map.clear();
 	}
     
 	/**
 	 * Static variant that needs no plugin instance; unlike clearSessionStorage it does nothing
 	 * when no map is cached yet.
 	 */
 	public static void ClearSessionStorage() {
 		Object obj = MobileCache.getInstance().get("WADE_MOBILE_STORAGE");
 		if(obj != null){
 			HashMap map = (HashMap) obj;
 			map.clear();
 		}
 	}
 	
 	/**
     * 设置LocalStorage
     * 
     */
  	protected void addLocalStorage(String key,String value) {
  		if(key == null || "".equals(key)){
  			return;
  		}
  		// commit writes synchronously, so a following getLocalStorage reads the new value.
  		SharedPreferences pre = context.getSharedPreferences("WADE_MOBILE_STORAGE",Context.MODE_PRIVATE);
  		SharedPreferences.Editor sharedata = pre.edit();
  		sharedata.putString(key, value);
  		sharedata.commit();
 	}
     
     /**
      * 取得 LocalStorage
      * @param key
      * @param def 
      * @return 字符串
      */
  	protected String getLocalStorage(String key,String def) {
  		if(key == null || "".equals(key)){
  			return null;
  		}
  		SharedPreferences pre = context.getSharedPreferences("WADE_MOBILE_STORAGE",Context.MODE_PRIVATE);
  		// SharedPreferences returns def when the key is missing.
  		return pre.getString(key, def);
 	}
  	
 	/**
     * 删除 LocalStorage
     * @param key
     */
  	protected void removeLocalStorage(String key) {
  		if(key == null || "".equals(key)){
  			return;
  		}
  		SharedPreferences pre = context.getSharedPreferences("WADE_MOBILE_STORAGE",Context.MODE_PRIVATE);
  		SharedPreferences.Editor sharedata = pre.edit();
  		sharedata.remove(key);
  		sharedata.commit();
 	}
 	
 	/**
     * 清空 LocalStorage
     */
  	protected void clearLocalStorage() {
  		SharedPreferences pre = context.getSharedPreferences("WADE_MOBILE_STORAGE",Context.MODE_PRIVATE);
  		SharedPreferences.Editor sharedata = pre.edit();
  		sharedata.clear();
  		sharedata.commit();
 	}
 	
  	/**
     * 保存文件
     */
  	protected String writeFile(String content,String fileName,int flag,boolean append) throws FileNotFoundException, Exception {
  		// For flag 1 the app folder is created if missing, and the final path must stay inside it
  		// after resolving ".." and links, or checkPathInDir throws.
  		String filePath = null;
  		if(flag == 1){
  		    filePath = MobileAppInfo.getSDPath() + File.separator + MobileAppInfo.getInstance(context).getAppName();
  		    if(!FileOper.check(filePath)){
  		    	FileOper.createDir(filePath);
  		    }
  		    filePath = checkPathInDir(filePath, filePath + File.separator + fileName);
  		    FileOper.writeFile(content, filePath,append);
  		}
  		else if(flag == 2){
  			filePath = checkPathInDir(MobileAppInfo.getSDPath(), MobileAppInfo.getSDPath() + File.separator + fileName);
  			// The parent directory of the target, found at the last "/", is created if missing.
  			String dirPath = filePath.substring(0,filePath.lastIndexOf("/"));
  			if(!FileOper.check(dirPath)){
			    FileOper.createDir(dirPath);
		    }
  			FileOper.writeFile(content, filePath,append);
  		}
  		else{  		    
  			// Any other flag writes into the app's private files directory through openFileOutput;
  			// append adds MODE_APPEND so existing content is kept.
  			int open_mode = Context.MODE_PRIVATE;
  			if(append){
  				open_mode = Context.MODE_PRIVATE | Context.MODE_APPEND;
  				FileOper.writeFile(content, context.openFileOutput(fileName, open_mode));
  			}
  			else{
  				FileOper.writeFile(content, context.openFileOutput(fileName, open_mode));
  			}  			
  			// The returned path for private files is built from getFilesDir, so a name "a.txt"
  			// gives the files directory plus "/a.txt".
  			filePath = context.getFilesDir().getPath()+File.separator+fileName;  			
  		}
  		// Each successful write shows the path to the user as a tip before returning it.
  		context.tip("写入文件"+filePath+"成功");
  		return filePath;
  	}
 	
  	/**
     * 保存文件
     */
  	protected String writeFile(String content,String fileName,int flag) throws FileNotFoundException, Exception {
  		return writeFile(content,fileName,flag,false);
  	}
  	
    /**
     * 追加文件
     * @param content
     * @param fileName
     * @return
     * @throws FileNotFoundException
     * @throws Exception
     */
 	protected String appendFile(String content,String fileName,int flag)  throws FileNotFoundException, Exception {
 		return writeFile(content,fileName,flag,true);
  	}
 	
  	/**
     * 读取文件
     */
  	protected String readFile(String fileName,int flag) throws Exception {
  		String content = null;
  		if(flag == 1){ 		    
  			String filePath = MobileAppInfo.getSDPath() + File.separator + MobileAppInfo.getInstance(context).getAppName();
  			content = FileOper.readFile(checkPathInDir(filePath, filePath+File.separator+fileName));
  		}
  		else if(flag == 2){
  			content = FileOper.readFile(checkPathInDir(MobileAppInfo.getSDPath(), MobileAppInfo.getSDPath() + File.separator + fileName));
  		}
  		else{
  			// Private files are opened by name through openFileInput.
  			content = FileOper.readFile(context.openFileInput(fileName));
  		}
  		
 		return content;
  	}

  	/**
  	 * Resolves both paths to canonical form, which removes ".." parts and follows links, and
  	 * throws IOException unless the target starts with the base plus a separator. For example,
  	 * base /sd/app with name ../x resolves to /sd/x and fails. The separator is appended so that
  	 * /sd/app2 does not pass for base /sd/app. The original path is returned unchanged.
  	 */
  	private static String checkPathInDir(String baseDir, String path) throws IOException {
  		String basePath = new File(baseDir).getCanonicalPath();
  		if(!basePath.endsWith(File.separator)){
  			basePath = basePath + File.separator;
  		}
  		String targetPath = new File(path).getCanonicalPath();
  		if(!targetPath.startsWith(basePath)){
  			throw new IOException("文件路径无效:" + path);
  		}
  		return path;
  	}
}
