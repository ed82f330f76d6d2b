/*
 * Hosts a WebView-based app screen and bridges its pages to native plugins run through a
 * PluginManager. onCreate creates the plugin manager, styles the window, inflates the "main"
 * layout, finds or creates the WebView, runs a network-check plugin, writes and reads
 * app.properties, configures the WebView and builds the bottom view menu. loadUrl runs on the UI
 * thread: it re-reads intent extras, may start a loading dialog through the "activityStart"
 * plugin, and arms a watchdog thread. The watchdog compares the loadUrlTimeout counter, which
 * MobileViewClient increments on page finish or error, against a snapshot taken at load time.
 * Subclasses must supply getCurrentFlipper.
 */
package com.sylaza.wademobile.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginManager;
import com.sylaza.wademobile.func.MobileApp;
import com.sylaza.wademobile.func.MobileNewWork;
import com.sylaza.wademobile.tools.MobileCache;
import com.sylaza.wademobile.tools.MobileConfig;
import com.sylaza.wademobile.tools.MobileProApi;
import com.sylaza.wademobile.tools.MobileRefleck;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 重写Activity,提供两个方法 public void loadUrl(WebView webView, String url); public void
 * handleActivityParameters(); 实现自己的loadUrl与handleActivityParameters
 * 
 */
public abstract class WadeMobileActivity extends Activity {

	/**
	 * Main page view; onCreate only looks it up or creates it while still null, so a view assigned
	 * earlier is kept.
	 */
	protected WebView webView;
	private static final String APP_PROPERTIES = "app.properties";
	protected PluginManager pluginManager = null;
	/**
	 * Keyed by the boxed WebView id, created lazily by addCallbackServer and getCallbackServer,
	 * and each entry is destroyed in onDestroy.
	 */
	protected HashMap<Object, CallbackServer> callbackServerMap = null;

	protected boolean clearHistory = false;
	/**
	 * When true, loadUrl initialises the view's CallbackServer and executeJs sends code through
	 * that server instead of a javascript: URL.
	 */
	protected boolean isCallback = false;
	/**
	 * Load counter bumped by onPageFinished and onReceivedError; the watchdog in loadUrl reports a
	 * timeout only if it is unchanged after the wait.
	 */
	protected int loadUrlTimeout = 0;
	/**
	 * Plugin that receives onActivityResult; it is not cleared after delivery, so later results
	 * also reach it.
	 */
	protected Plugin activityResultCallback = null;
	protected String baseUrl = null;

	/**
	 * Read from the intent extras; the first onPageFinished that sees it true runs "activityStop"
	 * and resets it, so it acts once per loadUrl.
	 */
	protected boolean hideLoadingDialogOnPageLoad = false;
	protected ProgressDialog progressDialog;
	protected static final int PROGRESS_MAX = 100;
	/**
	 * Created by loadUrlByThread: message 0 shows the progress dialog and message 1 hides it;
	 * onPageFinished sends 1 only if a handler exists.
	 */
	protected Handler handler;
	/**
	 * When non-zero, the next onPageFinished removes the WebView background and resets this to 0.
	 */
	protected int splashscreen = 0;
	/**
	 * Watchdog wait in milliseconds, replaced by the "loadUrlTimeoutValue" extra only when that
	 * extra is positive.
	 */
	protected int loadUrlTimeoutValue = 20000;
	protected MobileRefleck refleck;
	/**
	 * When false, onPause and onResume forward the lifecycle to the plugins;
	 * startActivityForResult saves it into activityResultKeepRunning and onResume restores it.
	 */
	protected boolean keepRunning = true;
	protected boolean activityResultKeepRunning;
	protected MobileViewClient viewClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pluginManager = new PluginManager(this);
		// The window feature must be requested before setContentView on the next line, or Android
		// throws.
		settingWindowStyle(this.getWindow());
		super.setContentView(getR("layout", "main"));

		if (webView == null) {
			// The id name comes from MobileConfig; with no match getR returns 0, and the fallback
			// view gets id 0, which is also the key its CallbackServer is stored under.
			webView = (WebView) findViewById(getR("id", MobileConfig.getInstance().getAppMainView()));
			if (webView == null) {
				webView = new WebView(this);
				webView.setId(0);
			}
		}
		// Runs the network-check plugin command with a null parameter before the app info and
		// WebView setup.
		execute(MobileNewWork.Functions.checkNetWork.toString());
		try {
			// 设置并读取APP版本信息
			loadAppInfo();
		} catch (Exception e) {
			// app.properties读写失败时提示错误，并在确定键中将程序关闭
			String args = "['false']";
			// The OK button runs the close plugin action with the JSON argument "['false']".
			alert(e.getMessage(), MobileApp.Function.close.toString(), args);
		}
		setWebViewStyle(webView);
		onCreateViewMenu();
	}

	/**
	 * bindBrowser registers the CallbackServer under the view's current id, and setWebViewClient
	 * creates viewClient, which the loadUrl watchdog later calls.
	 */
	public void setWebViewStyle(WebView webView) {
		bindBrowser(webView);
		setWebViewClient(webView);
		setWebViewCommon(webView.getSettings());
		setZoom(webView);
	}

	/**
	 * 获取资源ID
	 * 
	 * @param resourceType
	 *            ：可传入类型有(attr、drawable、layout、anim 等)
	 * @return 资源ID，找不到时为0
	 */
	public int getR(String resourceType, String resourceName) {
		// Resolves the field <package>.R$<type>.<name> by reflection; for example getR("layout",
		// "main") reads R.layout.main of the app package, and any exception or null value yields
		// 0.
		String packageName = getPackageName();
		Object obj = null;
		if (refleck == null) {
			refleck = new MobileRefleck();
		}
		try {
			obj = refleck.getStaticProperty(new StringBuilder(String.valueOf(packageName)).append(".R$").append(resourceType).toString(),
					resourceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj == null ? 0 : Integer.parseInt(obj.toString());

	}

	protected void settingWindowStyle(Window window) {
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * Called on every loadUrl, so new intent extras take effect on the next load; a timeout extra
	 * of 0 or below keeps the previous value.
	 */
	public void handleActivityParameters() {
		hideLoadingDialogOnPageLoad = getBooleanProperty("hideLoadingDialogOnPageLoad", false);
		int timeout = getIntegerProperty("loadUrlTimeoutValue", 0);
		if (timeout > 0) {
			loadUrlTimeoutValue = timeout;
		}
		keepRunning = getBooleanProperty("keepRunning", true);
	}

	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	public void loadUrl(WebView webView, String url) {

		url.lastIndexOf('/');
		String toUrl = url;

		if (baseUrl != null && !"".equals(baseUrl)) {
			toUrl = baseUrl + url;
		}

		final WadeMobileActivity activity = this;
		final String fullUrl = toUrl;
		final WebView webWiew = webView;
		runOnUiThread(new Runnable() {
			public void run() {

				activity.handleActivityParameters();

				if (WadeMobileActivity.this.isCallback) {
					CallbackServer cbs = activity.getCallbackServer(webWiew);
					if (cbs != null) {
						cbs.init(fullUrl);
					}
				}

				// The "loadingDialog" extra is "title,message" split at the first comma:
				// "Wait,Loading data" gives title "Wait" and message "Loading data". A comma at
				// index 0 or no comma uses the whole string as the message, an empty string keeps
				// the default message, and a missing extra shows no dialog.
				String loading = activity.getStringProperty("loadingDialog", null);

				if (loading != null) {
					String title = "";
					String message = "Loading Application...";

					if (loading.length() > 0) {
						int comma = loading.indexOf(',');
						if (comma > 0) {
							title = loading.substring(0, comma);
							message = loading.substring(comma + 1);
						} else {
							title = "";
							message = loading;
						}
					}

					// The title and message go to the "activityStart" plugin as a JSON array such
					// as ["Wait","Loading data"].
					JSONArray parm = new JSONArray();
					parm.put(title);
					parm.put(message);
					activity.pluginManager.exec("activityStart", null, parm.toString(), 0);
				}

				// Snapshot of the counter for this load; for example, with the counter at 3, a
				// page finish moves it to 4 and the watchdog then does nothing.
				final int currentLoadUrlTimeout = activity.loadUrlTimeout;

				Runnable runnable = new Runnable() {
					public void run() {
						try {
							synchronized (this) {
								// Blocks this background thread for loadUrlTimeoutValue
								// milliseconds on its own monitor; an interrupt ends the wait
								// early and the check below still runs.
								wait(activity.loadUrlTimeoutValue);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						activity.runOnUiThread(new Runnable() {
							public void run() {
								// An unchanged counter means no finish or error arrived in time,
								// so loading stops and the error path loads the blank page and
								// stops the loading dialog.
								if (activity.loadUrlTimeout == currentLoadUrlTimeout) {
									webWiew.stopLoading();
									activity.viewClient.onReceivedError(webWiew, WebViewClient.ERROR_CONNECT,
											"The connection to the server was unsuccessful.", url);
								}
							}
						});
					}
				};

				Thread thread = new Thread(runnable);
				thread.start();
				// The configuration decides whether the spinner dialog is shown around the load.
				if (MobileConfig.getInstance().isAppShowLoading()) {
					loadUrlByThread(webWiew, fullUrl);
				} else {
					webWiew.loadUrl(fullUrl);
				}

			}
		});
	}

	/**
	 * Builds a new ProgressDialog and Handler on each call; the no-argument Handler binds to the
	 * calling thread's looper, which is the UI thread when reached from loadUrl.
	 */
	public void loadUrlByThread(WebView view, final String url) {
		int style = getR("style", "dialog");
		if (style != 0) {
			progressDialog = new ProgressDialog(this, style);
		} else {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The configured position is a Gravity field name resolved by reflection, for example
		// "BOTTOM" becomes Gravity.BOTTOM; null or unknown names fall back to CENTER.
		String position = MobileConfig.getInstance().getAppDialogPosition();
		if (position != null) {
			if (refleck == null) {
				refleck = new MobileRefleck();
			}
			Object obj = null;
			try {
				obj = refleck.getStaticProperty("android.view.Gravity", position.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (obj != null) {
				progressDialog.getWindow().setGravity(Integer.parseInt(obj.toString()));
			} else {
				progressDialog.getWindow().setGravity(Gravity.CENTER);
			}
		} else {
			progressDialog.getWindow().setGravity(Gravity.CENTER);
		}
		progressDialog.setCancelable(true);
		progressDialog.setMax(PROGRESS_MAX);
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						progressDialog.show();
						break;

					case 1:
						progressDialog.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		runOnUiThread(new Runnable() {
			public void run() {
				// Message 0 shows the spinner before loading starts;
				// MobileViewClient.onPageFinished later sends 1 to hide it.
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
			}
		});
	}

	/**
	 * Non-cancelable: OK finishes the activity, and Cancel only closes the dialog.
	 */
	public void shutdownByConfirm(String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(WadeMobileActivity.this);
		dlg.setMessage(message);
		dlg.setTitle("提示");
		dlg.setCancelable(false);
		dlg.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				WadeMobileActivity.this.finish();

			}
		});
		dlg.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// 显示
		dlg.create();
		dlg.show();
	}

	/**
	 * 处理startActivityForResult返回的数据回调
	 * 
	 * @param command
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
		// The previous keepRunning is saved, and with a plugin callback keepRunning becomes false
		// so plugins get onPause and onResume while the other activity is open.
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;

		// If multitasking turned on, then disable it for activities that return
		// results
		if (command != null) {
			this.keepRunning = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwards every result to the last registered plugin, whatever the request code.
		Plugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Properties are intent extras; with no extras or no such key the default is returned.
	 */
	public String getStringProperty(String name, String defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String p = bundle.getString(name);
			if (p != null) {
				return p;
			}
		}
		return defaultValue;
	}

	public int getIntegerProperty(String name, int defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The extra must be stored as an Integer; a value of another type fails the cast.
			Integer p = (Integer) bundle.get(name);
			if (p != null) {
				return p.intValue();
			}
		}
		return defaultValue;
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The extra must be stored as a Boolean; a value of another type fails the cast.
			Boolean p = (Boolean) bundle.get(name);
			if (p != null) {
				return p.booleanValue();
			}
		}
		return defaultValue;
	}

	protected PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * A second call for the same view id replaces the map entry with a new server.
	 */
	protected CallbackServer addCallbackServer(WebView webView) {
		int id = webView.getId();
		if (callbackServerMap == null) {
			callbackServerMap = new HashMap<Object, CallbackServer>();
		}
		CallbackServer cbs = new CallbackServer();
		callbackServerMap.put(id, cbs);
		return cbs;
	}

	/**
	 * Returns null when no server was registered for this view's id.
	 */
	protected CallbackServer getCallbackServer(WebView webView) {

		int id = webView.getId();
		if (callbackServerMap == null) {
			callbackServerMap = new HashMap<Object, CallbackServer>();
		}
		CallbackServer cbs = callbackServerMap.get(id);
		if (cbs != null) {
			cbs = (CallbackServer) cbs;
		} else {
			cbs = null;
		}
		return cbs;
	}

	/**
	 * Without the callback server, code "foo()" is run as the URL "javascript:foo();".
	 */
	public void executeJs(WebView webView, String code) {
		if (isCallback) {
			CallbackServer cbs = getCallbackServer(webView);
			if (cbs != null) {
				cbs.executeJs(code);
			}
		} else {
			if (webView != null) {
				webView.loadUrl("javascript:" + code + ";");
			}
		}
	}

	/**
	 * Exposes the plugin manager and the view's CallbackServer to page scripts as the globals
	 * "PluginManager" and "CallbackServer".
	 */
	protected void bindBrowser(WebView webView) {

		CallbackServer cbs = addCallbackServer(webView);
		webView.addJavascriptInterface(getPluginManager(), "PluginManager");
		webView.addJavascriptInterface(cbs, "CallbackServer");

	}

	/**
	 * Back steps through WebView history and, at the first page, asks before closing; Menu and
	 * Search call the page's Wade.mobile.event handlers. The method never calls super and always
	 * returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				;
			} else {
				shutdownByConfirm("确定要退出吗");
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			webView.loadUrl("javascript:Wade.mobile.event.menu()");
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			webView.loadUrl("javascript:Wade.mobile.event.search()");
		}

		return false;
	}

	/**
	 * Plugins are paused only when keepRunning is false.
	 */
	protected void onPause() {

		super.onPause();

		if (!keepRunning && null != pluginManager) {
			this.pluginManager.onPause();
		}

	}

	protected void onResume() {

		super.onResume();
		// After startActivityForResult with keepRunning true: the saved true is restored, the
		// saved flag is cleared and plugins resume; with keepRunning true and nothing saved,
		// nothing happens.
		if (!keepRunning || this.activityResultKeepRunning) {
			if (this.activityResultKeepRunning) {
				this.keepRunning = this.activityResultKeepRunning;
				this.activityResultKeepRunning = false;
			}
			if (pluginManager != null)
				this.pluginManager.onResume();
		}

	}

	public void onDestroy() {

		super.onDestroy();

		// Clears the shared cache, then plugins, then every registered callback server.
		MobileCache.getInstance().clear();
		if (null != pluginManager) {
			this.pluginManager.onDestroy();
		}

		if (null != callbackServerMap) {
			for (CallbackServer cbs : callbackServerMap.values()) {
				cbs.destroy();
			}
		}

	}

	/**
	 * 设置WebView的放大缩小属性
	 * 
	 * @param webView
	 */
	protected void setZoom(WebView webView) {

		// High density maps to FAR, medium to MEDIUM and low to CLOSE; any other density keeps the
		// WebView default zoom.
		webView.getSettings().setSupportZoom(true);
		View zoom = webView.getZoomControls();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDensity = dm.densityDpi;
		if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		// newer WebViews have no zoom controls view (null)
		if (zoom != null) zoom.setVisibility(View.GONE);

	}

	/**
	 * Turns off saved passwords and form data, enables JavaScript and window opening, and points
	 * the database path at the app-private directory returned by getDir("database").
	 */
	protected void setWebViewCommon(WebSettings settings) {
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		Package pack = this.getClass().getPackage();
		pack.getName();
		// getDir creates the directory when absent, so the path is valid before it is handed to
		// setStorage.
		String dpPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		setStorage(settings, true, dpPath);
		setDomStorage(settings);
		setGeolocationEnabled(settings, true);
		setCacheMode(settings);

	}

	protected void setWebViewClient(WebView wv) {
		// Android 2.x releases get EclairClient, which adds database quota, console and
		// geolocation handling; others get MobileClient with only the alert and confirm dialogs.
		if (Build.VERSION.RELEASE.startsWith("2.")) {
			wv.setWebChromeClient(new EclairClient(this));
		} else {
			wv.setWebChromeClient(new MobileClient(this));
		}

		// Kept in a field because the loadUrl watchdog calls its onReceivedError directly.
		this.viewClient = new MobileViewClient(this);
		wv.setWebViewClient(this.viewClient);
		wv.setInitialScale(100);
		wv.setVerticalScrollBarEnabled(false);
		wv.requestFocusFromTouch();
	}

	public static void setCacheMode(WebSettings setting) {
		setting.setCacheMode(MobileConfig.getInstance().getAppCacheMode());
	}

	public static void setStorage(WebSettings setting, boolean enable, String path) {
		setting.setDatabaseEnabled(enable);
		setting.setDatabasePath(path);
	}

	public static void setGeolocationEnabled(WebSettings setting, boolean enable) {
		setting.setGeolocationEnabled(enable);
	}

	public static void setDomStorage(WebSettings setting) {
		setting.setDomStorageEnabled(true);
	}

	public WebView getCurrentWebView() {
		return webView;

	}

	public abstract ViewFlipper getCurrentFlipper();

	/**
	 * Inflates the menu resource named by the configuration, for example getR("menu", "options");
	 * missing configuration or a zero id falls back to the default menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		String menuDir = MobileConfig.getInstance().getAppOptionMenuDir();
		String menuXml = MobileConfig.getInstance().getAppOptionMenuXml();

		if (menuDir == null || menuXml == null) {
			return super.onCreateOptionsMenu(menu);
		} else {
			int value = getR(menuDir, menuXml);
			if (value != 0) {
				MenuInflater inflater = this.getMenuInflater();
				inflater.inflate(value, menu);
				return true;
			} else {
				return super.onCreateOptionsMenu(menu);
			}
		}

	}

	/**
	 * Configured ids and events are parallel lists: with ids ["m_home","m_exit"] and events
	 * ["a()","b()"], choosing m_exit gives index 1 and runs "javascript:b()". A non-list id runs
	 * the event for any item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Object items = MobileConfig.getInstance().getAppOptionMenuId();
		Object events;
		if (items == null) {
			// Returns false when no menu ids are configured; once an item matches, a missing event
			// setting also returns false.
			return false;
		} else {
			if (items instanceof List) {
				int seq = -1;
				for (Object id : ((List) items).toArray()) {
					int itemId = getR("id", id.toString());
					if (itemId == item.getItemId()) {
						seq = ((List) items).indexOf(id);
						break;
					}
				}

				if (seq > -1) {
					events = MobileConfig.getInstance().getAppOptionMenuEvent();
					if (events == null) {
						return false;
					} else {
						if (events instanceof List) {
							if (((List) events).get(seq) != null)
								this.getCurrentWebView().loadUrl("javascript:" + ((List) events).get(seq).toString());
						} else {
							this.getCurrentWebView().loadUrl("javascript:" + events.toString());
						}
					}
				}
			} else {
				events = MobileConfig.getInstance().getAppOptionMenuEvent();
				this.getCurrentWebView().loadUrl("javascript:" + events.toString());
			}

			// Otherwise the platform's default result is returned.
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the bottom bar: its height is 52 px when the screen is taller than 800 px, otherwise
	 * 38 px.
	 */
	public void onCreateViewMenu() {
		String layoutId = MobileConfig.getInstance().getAppViewMenuLayoutId();
		if (layoutId != null) {
			final Object objItems = MobileConfig.getInstance().getAppViewMenuId();
			final Object objEvents = MobileConfig.getInstance().getAppViewMenuEvent();
			if (objItems != null && objEvents != null) {
				int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
				int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				List items = null;
				List events = null;

				LinearLayout menuLayout = (LinearLayout) findViewById(getR("id", layoutId));
				LinearLayout.LayoutParams menuParam = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
				menuParam.height = displayHeight > 800 ? 52 : 38;
				menuLayout.setLayoutParams(menuParam);

				if (objItems instanceof List) {
					items = (List) objItems;
					// Item ids and events must be lists of equal size; otherwise a toast is shown
					// and no click handlers are attached.
					if (objEvents instanceof List && ((List) objEvents).size() == items.size()) {
						events = (List) objEvents;
					} else {
						tip("请检查ViewMenu的配置文件");
						return;
					}
				} else {
					// A single non-list id and event are wrapped into one-element lists so the
					// loop below handles both forms.
					items = new ArrayList();
					items.add(objItems.toString());
					events = new ArrayList();
					events.add(objEvents.toString());
				}
				int len = items.size();
				if (len > 0) {
					// Each cell gets weight (displayWidth - 4) / len; on a 480 px screen with 4
					// items that is 119, and equal weights give equal shares.
					int width = (displayWidth - 4) / len;
					for (int i = 0; i < len; i++) {
						final int seq = i;
						final List list = events;
						String id = items.get(i).toString();
						LinearLayout layout = (LinearLayout) findViewById(getR("id", id));
						LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) layout.getLayoutParams();
						layoutParam.weight = width;
						layout.setLayoutParams(layoutParam);
						layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								WebView webView = getCurrentWebView();
								// The click runs the event at the same index as page JavaScript in
								// the current view; a null view or event shows a toast instead.
								if (webView != null && list.get(seq) != null) {
									webView.loadUrl("javascript:" + list.get(seq).toString());
								} else {
									tip("无注册事件");
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 消息吐司
	 * 
	 * @param message
	 */
	public void tip(final String message) {
		tip(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from any thread.
	 */
	public void tip(final String message, final int length) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(WadeMobileActivity.this, message, length).show();
			}
		});

	}

	/**
	 * Must run on the UI thread. OK runs the optional plugin action with param and then closes the
	 * dialog; the return value is always true.
	 */
	public boolean alert(String message, String title, final String action, final String param) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(WadeMobileActivity.this);
		dlg.setMessage(message);
		if (title != null) {
			dlg.setTitle(title);
		}

		dlg.setCancelable(false);
		dlg.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (action != null)
					execute(action, param);
				dialog.cancel();

			}
		});

		dlg.create();
		dlg.show();
		return true;

	}

	/**
	 * Posts the dialog to the UI thread with the title "提示", so callers on any thread can use it.
	 */
	public void alert(final String message, final String action, final String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				alert(message, "提示", action, param);
			}
		});
	}

	/**
	 * With no action, OK only closes the dialog.
	 */
	public void alert(String message) {
		alert(message, null, null);
	}

	public void alert(String message, String action) {
		alert(message, action, null);
	}

	/**
	 * 指令执行
	 * 
	 * @param action
	 * @param param
	 * @return
	 */
	public String execute(String action, String param) {
		return pluginManager.exec(action, null, param, 0);
	}

	public String execute(String action) {
		return execute(action, null);
	}

	public class MobileViewClient extends WebViewClient {

		WadeMobileActivity ctx;

		public MobileViewClient(WadeMobileActivity ctx) {

			this.ctx = ctx;

		}

		/**
		 * tel: opens the dialer; geo: and mailto: open a viewing app; sms: puts the text after the
		 * scheme into the "address" extra, so "sms:10086" gives "10086". A missing handler is only
		 * logged.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					WadeMobileActivity.this.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					Log.d("WadeMobileActivity:", "拨号错误: " + url + ": " + e.toString());
				}
			} else if (url.startsWith("geo:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					WadeMobileActivity.this.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					Log.d("WadeMobileActivity:", "显示地图错误: " + url + ": " + e.toString());
				}
			} else if (url.startsWith("mailto:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					WadeMobileActivity.this.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					Log.d("WadeMobileActivity:", "发送邮件错误" + url + ": " + e.toString());
				}
			} else if (url.startsWith("sms:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.putExtra("address", url.substring(4));
					intent.setType("vnd.android-dir/mms-sms");
					WadeMobileActivity.this.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					Log.d("WadeMobileActivity:", "发送短信错误" + url + ":" + e.toString());
				}
			} else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
				// file: URLs and pages whose host equals the configured web host stay in this
				// WebView; other hosts open in an external app. Any other scheme returns false so
				// the WebView loads it itself.
				if (url.startsWith("file://") || MobileConfig.getInstance().getAppWebHost().equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					// 外部网页不在带插件接口的WebView中打开，交给浏览器
					try {
						WadeMobileActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (android.content.ActivityNotFoundException e) {
						Log.d("WadeMobileActivity:", "打开网页错误: " + url + ": " + e.toString());
					}
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * Bumps the counter to disarm the watchdog, hides the spinner, then performs the one-shot
		 * splash, loading-dialog and history-clearing resets.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ctx.loadUrlTimeout++;
			if (ctx.handler != null) {
				ctx.handler.sendEmptyMessage(1);
			}
			if (ctx.splashscreen != 0) {
				ctx.splashscreen = 0;
				view.setBackgroundResource(0);
			}
			if (ctx.hideLoadingDialogOnPageLoad) {
				ctx.hideLoadingDialogOnPageLoad = false;
				PluginManager pluginManager = ctx.pluginManager;
				if (pluginManager != null) {
					pluginManager.exec("activityStop", null, "[]", 0);
				}
			}
			if (ctx.clearHistory) {
				ctx.clearHistory = false;
				view.clearHistory();
			}
		}

		/**
		 * Also reached from the watchdog. It bumps the counter, stops the loading dialog through
		 * "activityStop", and loads the configured blank page or "about:blank" when none is set.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			ctx.loadUrlTimeout++;
			PluginManager pluginManager = ctx.pluginManager;
			if (pluginManager != null)
				pluginManager.exec("activityStop", null, "[]", 0);
			String blank = MobileConfig.getInstance().getAppBlankUrl();
			if (blank == null || blank.equals("")) {
				view.loadUrl("about:blank");
			} else {
				view.loadUrl(blank);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class MobileClient extends WebChromeClient {

		private Context ctx;

		public MobileClient(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * Returning true means the app shows the dialog itself; the page's script stays blocked
		 * until result.confirm, and since the dialog cannot be cancelled, OK is the only way out.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this.ctx);
			dlg.setMessage(message);
			dlg.setTitle("注意");
			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			dlg.create();
			dlg.show();
			return true;
		}

		/**
		 * OK makes the page's confirm() return true through result.confirm, and Cancel makes it
		 * return false through result.cancel.
		 */
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this.ctx);
			dlg.setMessage(message);
			dlg.setTitle("提示");
			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			dlg.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			dlg.create();
			dlg.show();
			return true;
		}
	}

	public class EclairClient extends MobileClient {

		private String TAG = "MoblieLog";
		/**
		 * 100 MiB, which is 104,857,600 bytes.
		 */
		private long MAX_QUOTA = 100 * 1024 * 1024;

		public EclairClient(Context ctx) {

			super(ctx);

		}

		/**
		 * A request below 100 MiB is granted as the new quota, so an estimated 5 MB gives a 5 MB
		 * quota; larger requests keep the current quota and the write fails.
		 */
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			Log.d(TAG, "event raised onExceededDatabaseQuota estimatedSize: " + Long.toString(estimatedSize)
					+ " currentQuota: " + Long.toString(currentQuota) + " totalUsedQuota: "
					+ Long.toString(totalUsedQuota));

			if (estimatedSize < MAX_QUOTA) {

				long newQuota = estimatedSize;
				Log.d(TAG, "calling quotaUpdater.updateQuota newQuota: " + Long.toString(newQuota));
				quotaUpdater.updateQuota(newQuota);

			} else {
				// Set the quota to whatever it is and force an error
				quotaUpdater.updateQuota(currentQuota);
			}

		}

		/**
		 * Writes page console output to the debug log under TAG.
		 */
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Log.d(TAG, sourceID + ": Line " + Integer.toString(lineNumber) + " : " + message);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants location to every origin with retain set to false, so the grant is not
			// remembered across prompts.
			callback.invoke(origin, true, false);
		}

	}

	/**
	 * Rewrites app.properties with APP_VERSION "1.0" on every call, reads it back, and caches the
	 * value; I/O errors reach onCreate, which shows them in an alert that closes the app.
	 */
	private void loadAppInfo() throws FileNotFoundException, IOException {

		MobileProApi props = new MobileProApi();
		props.setProperty("APP_VERSION", "1.0");
		props.store(this.openFileOutput(APP_PROPERTIES, Context.MODE_PRIVATE), null);
		MobileProApi propsShow = new MobileProApi(this.openFileInput(APP_PROPERTIES));
		MobileCache.getInstance().put("APP_VERSION", propsShow.get("APP_VERSION"));
	}
}
