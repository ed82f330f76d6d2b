/*
 * Base activity for the app's screens. onCreate opens the per-login, persistent and exit-flag
 * stores, caches the current login and the version name in static fields, and copies the exit flag
 * into ApplicationGlobal; onResume copies it again. Static helpers, also used by other screens,
 * build request URLs that carry the login person's area, staff, manager and local-network ids,
 * read login values with a fallback from the per-login store to the persistent one, and show or
 * cancel a loading dialog from any thread. initMenu binds the four bottom tabs to openMenu, which
 * picks the target class by name from isGongFang and the stored role. logoutCleanAll removes the
 * role's keys from both stores and resets the static flags.
 */
package com.valvalio.appclient.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.UpdataInfo;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.service.JSONWadeService;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;

/**
 * 所有界面的基类：登录信息、服务请求、加载框、底部菜单。
 * 
 * 与 service.JSONWadeService 用同样的两个存储：
 * WADE_MOBILE_STORAGE (settings) 当前登录角色的信息，注销时清掉；
 * WADE_MOBILE_STORAGE_APP (settingsApp) 跨登录保留的信息(自动登录用的工号、本地网简称、引导标记)。
 * setIsFinish 里的 isFinishing 是"退出程序"标记，onCreate/onResume 把它同步到
 * ApplicationGlobal.isFinishing，各界面在 onResume 里据此关闭自己。
 * 
 * onCreate 不设置界面内容：很多子类在 super.onCreate 之后才调用 requestWindowFeature。
 */
public class JSONWadeActivity extends Activity implements MenuItem.OnMenuItemClickListener {

	static final String PREFS_NAME = "WADE_MOBILE_STORAGE";
	static final String PREFS_NAME_APP = "WADE_MOBILE_STORAGE_APP";
	/**
	 * A store that holds only the isFinishing flag, written true by the exit action and read by
	 * readFinishFlag.
	 */
	static final String PREFS_IS_FINISH = "setIsFinish";

	/**
	 * 底部菜单跳转的界面。按类名启动，基类不必依赖这些界面类本身。
	 */
	static final String HOME_MANAGER = "com.valvalio.appclient.admin.HomeManagerActivity";
	static final String HOME_BRANCH = "com.valvalio.appclient.activity.archive.BranchMainActivity";
	static final String HOME_CONTRACT = "com.valvalio.appclient.activity.contract.ContractMainActivity";
	static final String MAIN_SEARCH = "com.valvalio.appclient.admin.SearchActivity";
	static final String MAIN_MENU = "com.valvalio.appclient.admin.MainMenuActivity";
	static final String MAIN_MORE = "com.valvalio.appclient.admin.Main_more";
	/**
	 * The maintenance counterparts of the tabs, chosen by openMenu and homeClassName while
	 * isGongFang is set.
	 */
	static final String M_HOME = "com.valvalio.appclient.activity.maintenance.HomeMaintenanceActivity";
	static final String M_SEARCH = "com.valvalio.appclient.activity.maintenance.MSearchActivity";
	static final String M_MENU = "com.valvalio.appclient.activity.maintenance.M_MainMenuActivity";
	static final String M_MORE = "com.valvalio.appclient.activity.maintenance.MMain_more";

	/** 营业员(区域类型27)的首页是维护工作台 */
	static final String AREA_TYPE_CLERK = "27";

	/**
	 * Item ids added in onCreateOptionsMenu and switched on in onMenuItemClick.
	 */
	private static final int MENU_HOME = 1;
	private static final int MENU_EXIT = 2;

	/**
	 * 进程里第一个界面创建时为 false：上次运行留下的退出标记在这里清掉。
	 */
	private static boolean processStarted = false;

	/** 加载框 */
	protected ProgressDialog progressDialog;
	/**
	 * Opened in onCreate, so all three are null before it runs; setIsFinish is the exit-flag
	 * store.
	 */
	public SharedPreferences settings, settingsApp, setIsFinish;
	/**
	 * Passed to ExitApplication.exit when the user confirms exit.
	 */
	protected ActivityManager am;

	/** 当前登录人，getBody 把它的区域、员工、经理、本地网带到每个请求里 */
	public static LoginInfo logLoginInfo;
	/** 软件版本号(versionName) */
	public static String version;
	/**
	 * Copied from JsonAConUtil when this class is loaded; getBody and getUrl build addresses from
	 * these static copies.
	 */
	public static String ServletUrl = JsonAConUtil.ServletUrl;
	public static String appUrl = JsonAConUtil.appUrl;
	/** 是否从其他应用跳进来(带号码进入)：这时不显示底部菜单 */
	public static boolean isFromOther = false;
	/** 是否在维护(营业员)工作台：底部菜单跳到维护的各个界面 */
	public static boolean isGongFang = false;

	/** getNewUpdateInfo 最近一次查到的版本信息 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登录、地市列表等几处在主线程里直接请求服务
		allowNetworkOnMainThread();
		settings = getSharedPreferences(PREFS_NAME, 0);
		settingsApp = getSharedPreferences(PREFS_NAME_APP, 0);
		setIsFinish = getSharedPreferences(PREFS_IS_FINISH, MODE_PRIVATE);
		// On the first screen of the process this clears a leftover true flag, and then it copies
		// the flag into ApplicationGlobal.
		startFinishFlag(this);
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Read again on every screen creation, so the statics reflect the login last stored, even
		// if another screen changed it.
		logLoginInfo = getLoginInfo();
		// bodyUrl sends this static as sysVersion, so requests made before any screen is created
		// carry an empty version.
		version = getVersionName(getPackageManager());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screens returning to the front pick up a flag that the exit action wrote on another
		// screen.
		readFinishFlag(this);
	}

	// ------------------------------------------------------------------ 共用的静态方法(JSONWadeTabActivity 也用)

	static void allowNetworkOnMainThread() {
		// permitAll lifts every StrictMode check on the calling thread, which is the main thread
		// when called from onCreate. That lets blocking network calls there run without
		// NetworkOnMainThreadException.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * 进程里第一个界面：上次退出留下的 isFinishing=true 已经没有意义，置回 false。
	 * 之后把标记同步到 ApplicationGlobal。
	 */
	static void startFinishFlag(Context context) {
		SharedPreferences finish = context.getSharedPreferences(PREFS_IS_FINISH, Context.MODE_PRIVATE);
		// processStarted is static, so this branch runs once per process; later screens only read
		// the flag.
		if (!processStarted) {
			processStarted = true;
			if (finish.getBoolean("isFinishing", false)) {
				// commit writes synchronously, so the reset is stored before readFinishFlag reads
				// it just below.
				finish.edit().putBoolean("isFinishing", false).commit();
			}
		}
		readFinishFlag(context);
	}

	/**
	 * 退出时各界面把 isFinishing 写成 true，还开着的界面回到前台时据此关闭。
	 */
	static void readFinishFlag(Context context) {
		SharedPreferences finish = context.getSharedPreferences(PREFS_IS_FINISH, Context.MODE_PRIVATE);
		ApplicationGlobal.isFinishing = finish.getBoolean("isFinishing", false);
	}

	/** settings(WADE_MOBILE_STORAGE) 里的值，没有为 "" */
	static String readSetting(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, 0).getString(key, "");
	}

	/**
	 * 先读 settings；没有再读 settingsApp(有的登录方式只写了其中一个)。
	 */
	static String readLoginValue(Context context, String key) {
		String value = readSetting(context, key);
		if (value == null || value.length() == 0) {
			value = context.getSharedPreferences(PREFS_NAME_APP, 0).getString(key, "");
		}
		return value;
	}

	/**
	 * 登录信息，每次从存储里重新读。
	 */
	static LoginInfo readLoginInfo(Context context) {
		LoginInfo loginInfo = new LoginInfo();
		// Only managerID and latnId fall back to settingsApp; the other six fields come from
		// settings alone.
		loginInfo.setManagerID(readLoginValue(context, "managerID"));
		loginInfo.setLatnID(readLoginValue(context, "latnId"));
		loginInfo.setStaffCode(readSetting(context, "staffCode"));
		loginInfo.setAreaID(readSetting(context, "areaID"));
		loginInfo.setManagerTypeID(readSetting(context, "managerTypeID"));
		loginInfo.setStaffID(readSetting(context, "staffID"));
		loginInfo.setAreaName(readSetting(context, "areaName"));
		loginInfo.setStaffName(readSetting(context, "staffName"));
		return loginInfo;
	}

	/**
	 * 请求地址：服务地址 + 请求("Servlet?参数") + 登录人的区域、员工、经理、本地网、版本和机型。
	 */
	static String bodyUrl(String servletUrl, String servletAndQuery, LoginInfo info) {
		// With no login, a blank LoginInfo makes every login parameter empty instead of failing.
		if (info == null) {
			info = new LoginInfo();
		}
		// String.valueOf turns a null servletUrl into the text "null" rather than throwing.
		StringBuilder url = new StringBuilder(String.valueOf(servletUrl)).append(servletAndQuery);
		// "JSONGrid" becomes "JSONGrid?queryAreaId=…", while "JSONGrid?QType=1" becomes
		// "JSONGrid?QType=1&queryAreaId=…".
		url.append(servletAndQuery.indexOf('?') < 0 ? "?" : "&");
		// Values are appended as stored, with nulls turned into empty strings by notNull, so every
		// parameter name is always present.
		url.append("queryAreaId=").append(notNull(info.getAreaID()))
				.append("&logStaffId=").append(notNull(info.getStaffID()))
				.append("&logManagerId=").append(notNull(info.getManagerID()))
				.append("&logLatnId=").append(notNull(info.getLatnID()))
				.append("&sysVersion=").append(notNull(version))
				.append("&terminalType=android&mType=").append(notNull(PhonePackageUtil.getMmtyp()));
		return url.toString();
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	static String versionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package cannot be found.
		return versionName;
	}

	/**
	 * 清掉缓存的首页数据(下次进入时重新查询)。工号、密码、登录信息不动。
	 */
	static void clearCache(Context context) {
		// Only settings is changed, and all the removals below land in one commit; any other key
		// stays.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
		// MainHomeActivity 缓存的各项数量
		String[] counts = { "qCustNum", "qGridNum", "qServNum", "qNeadDoWork", "qNeadReadWork", "qNeadDoInfo",
				"qServ4SNum", "qNearbyInfo", "qMaturityCust", "qOweCust", "qNearbyCust", "qWarnCust",
				"qDisassembleCust", "qPotentialCust", "qNearbyGrid", "qTMonthBroadband", "qTMonthTianyi",
				"qTMonthITV" };
		// ManagerMainActivity 缓存的首页图表
		String[] home = { "home_QType", "home_completionRate", "home_t_completionRate", "home_yearCompleted",
				"home_target", "home_progress", "home_deviationRate", "home_t_deviationRate",
				"home_t_monthCompleted", "home_selectName", "home_m_width", "home_barArray", "home_barQType",
				"home_lineArray", "home_lineQType" };
		for (String key : counts) {
			editor.remove(key);
		}
		for (String key : home) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * 新建(或沿用正在显示的)加载框。不在主线程时交给主线程去显示。
	 */
	static ProgressDialog showLoading(final Activity activity, ProgressDialog current) {
		// Reusing a dialog that is already showing keeps a second call from stacking another
		// spinner.
		if (current != null && current.isShowing()) {
			return current;
		}
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("努力加载中...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
		// Off the main thread the show is posted to the UI thread and the dialog is returned at
		// once, so isShowing can still be false right after this returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showSafely(activity, dialog);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSafely(activity, dialog);
				}
			});
		}
		return dialog;
	}

	private static void showSafely(Activity activity, ProgressDialog dialog) {
		// Showing a dialog for a finishing activity can fail with a window error; this check and
		// the catch keep the spinner from crashing the screen.
		if (!activity.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				LogUtil.e("showLoadProgressDialog", String.valueOf(e));
			}
		}
	}

	/**
	 * 关闭加载框，工作线程里调用也可以(Dialog 自己转到主线程)。
	 */
	static void cancelLoading(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.cancel();
			} catch (Exception e) {
				LogUtil.e("cancelLoadProgressDialog", String.valueOf(e));
			}
		}
	}

	// ------------------------------------------------------------------ 底部菜单

	/**
	 * 底部四个按钮：0 首页、1 查询、2 功能菜单、3 更多。index 为当前界面所在的按钮(高亮)，
	 * 点它不做任何事；点其他按钮进入对应界面，回首页时关闭当前界面。
	 * 在维护工作台(isGongFang)时跳到维护的首页、查询、菜单、更多。
	 * 从其他应用带号码进入(isFromOther)时不显示底部菜单。
	 * 须在 setContentView 之后调用；界面里没有底部菜单时什么也不做。
	 */
	public static void initMenu(final Activity activity, final int index) {
		// The views are listed in tab order, so tabs[i] is the button that openMenu handles as
		// index i.
		View[] tabs = { activity.findViewById(R.id.iv_home), activity.findViewById(R.id.iv_search),
				activity.findViewById(R.id.iv_show), activity.findViewById(R.id.iv_more) };
		// Without the home tab the layout is taken to have no bottom bar.
		if (tabs[0] == null) {
			return;
		}
		if (isFromOther) {
			// Hides the home tab's parent view and skips the click binding.
			View bar = (View) tabs[0].getParent();
			bar.setVisibility(View.GONE);
			return;
		}
		setMenuBackground(activity, index);
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == null) {
				continue;
			}
			// A final copy per pass, so each listener keeps its own tab index.
			final int which = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (which == index) {
						return;
					}
					openMenu(activity, which);
				}
			});
		}
	}

	/**
	 * 设置应该显示的背景：选中的按钮用 choosed 和深色图标，其余用 choose_l/choose_r/choose_z 和白色图标。
	 */
	private static void setMenuBackground(Activity activity, int index) {
		// Each row is one tab: left edge, right edge, icon, then middle strip. The rows follow tab
		// indexes 0 to 3, as do the two icon arrays.
		int[][] views = {
				{ R.id.iv_home_l, R.id.iv_home_r, R.id.iv_home_z_c, R.id.iv_home_z },
				{ R.id.iv_search_l, R.id.iv_search_r, R.id.iv_search_z_c, R.id.iv_search_z },
				{ R.id.iv_show_l, R.id.iv_show_r, R.id.iv_show_z_c, R.id.iv_show_z },
				{ R.id.iv_set_l, R.id.iv_set_r, R.id.iv_set_z_c, R.id.iv_set_z } };
		int[] chosenIcons = { R.drawable.admin_b, R.drawable.search_b, R.drawable.menu_b, R.drawable.me_b };
		int[] icons = { R.drawable.admin_w, R.drawable.search_w, R.drawable.menu_w, R.drawable.me_w };
		for (int i = 0; i < views.length; i++) {
			boolean chosen = i == index;
			ImageView left = (ImageView) activity.findViewById(views[i][0]);
			ImageView right = (ImageView) activity.findViewById(views[i][1]);
			ImageView icon = (ImageView) activity.findViewById(views[i][2]);
			View middle = activity.findViewById(views[i][3]);
			// Each piece is checked for null, so a layout that lacks some of them still works.
			if (left != null) {
				left.setImageResource(chosen ? R.drawable.choosed : R.drawable.choose_l);
			}
			if (right != null) {
				right.setImageResource(chosen ? R.drawable.choosed : R.drawable.choose_r);
			}
			if (icon != null) {
				icon.setImageResource(chosen ? chosenIcons[i] : icons[i]);
			}
			if (middle != null) {
				middle.setBackgroundResource(chosen ? R.drawable.choosed : R.drawable.choose_z);
			}
		}
	}

	/**
	 * 进入底部菜单第 which 个按钮对应的界面(已在该界面时不动)；回首页时关闭当前界面。
	 */
	static void openMenu(Activity activity, int which) {
		String target;
		switch (which) {
		case 0:
			target = homeClassName(activity);
			break;
		case 1:
			target = isGongFang ? M_SEARCH : MAIN_SEARCH;
			break;
		case 2:
			target = isGongFang ? M_MENU : MAIN_MENU;
			break;
		default:
			target = isGongFang ? M_MORE : MAIN_MORE;
			break;
		}
		// Comparing class names keeps a tab from restarting the screen already shown, for example
		// Search pressed inside SearchActivity.
		if (target.equals(activity.getClass().getName())) {
			return;
		}
		Intent intent = new Intent();
		// Starting by class name means a missing class fails only at startActivity, where it is
		// caught and logged, and the current screen stays open.
		intent.setClassName(activity, target);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e("initMenu", "无法打开 " + target + ": " + e);
			return;
		}
		// Only the home tab closes the current screen; the other tabs open on top of it.
		if (which == 0) {
			activity.finish();
		}
	}

	/**
	 * 登录角色的首页：维护工作台里为维护首页；区域类型27(营业员)为维护工作台；
	 * 管理者为 HomeManagerActivity；签约(ifContract 为 "1")的为 ContractMainActivity；其余为 BranchMainActivity。
	 */
	static String homeClassName(Context context) {
		if (isGongFang) {
			return M_HOME;
		}
		// The tests run in order, so isGongFang overrides the clerk check, the clerk check
		// overrides the manager check, and a manager never reaches the ifContract test.
		if (AREA_TYPE_CLERK.equals(readSetting(context, "areaTypeId"))) {
			return M_MENU;
		}
		if (isManager(context)) {
			return HOME_MANAGER;
		}
		return "1".equals(readSetting(context, "ifContract")) ? HOME_CONTRACT : HOME_BRANCH;
	}

	/**
	 * 登录返回了 salesManagerType 的角色是管理者(各登录方式在没有时存 "")。
	 */
	static boolean isManager(Context context) {
		String salesManagerType = readSetting(context, "salesManagerType");
		// A value made only of spaces counts as empty after trim.
		return salesManagerType != null && salesManagerType.trim().length() > 0;
	}

	// ------------------------------------------------------------------ 菜单键

	/**
	 * 菜单键：回首页、退出。登录、手势密码界面重写后不显示。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_HOME, 0, "首页").setOnMenuItemClickListener(this);
		menu.add(Menu.NONE, MENU_EXIT, 1, "退出").setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_HOME:
			// Uses the same routing as tab 0, so it also closes this screen when home opens.
			openMenu(this, 0);
			return true;
		case MENU_EXIT:
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The flag is committed first, so screens left in the back stack see
							// it in onResume and close themselves.
							setIsFinish.edit().putBoolean("isFinishing", true).commit();
							// Cached home data is removed before the process-wide exit through
							// ExitApplication.
							cleanAllCache();
							ExitApplication.getInstance().exit(am);
							finish();
						}
					}).setNegativeButton("取消", null).show();
			return true;
		default:
			return false;
		}
	}

	// ------------------------------------------------------------------ 服务请求

	/**
	 * 请求服务，servletAndQuery 如 "JSONGrid?QType=..&.."，自动带上登录人信息。同步执行，须在工作线程调用。
	 */
	public String getBody(String servletAndQuery) throws Exception {
		// Loaded lazily for calls made before onCreate has filled the static.
		if (logLoginInfo == null) {
			logLoginInfo = getLoginInfo();
		}
		String url = bodyUrl(ServletUrl, servletAndQuery, logLoginInfo);
		LogUtil.d("执行语句", url);
		// JsonAConUtil.getContent is called directly on the calling thread and blocks it until the
		// reply arrives.
		return JsonAConUtil.getContent(url);
	}

	/**
	 * 按 [{paramName, paramValue}, ...] 拼参数请求服务(不带登录人信息)，同 JSONWadeService。
	 */
	public static String getBody(String ServletName, JSONArray parm) throws Exception {
		return JSONWadeService.getBody(ServletName, parm);
	}

	/**
	 * 参数加密(DES)。出错时返回 ""。
	 */
	public String toStringJCE(String value) {
		// Null input and any DES failure both give "", so callers cannot tell them apart.
		if (value == null) {
			return "";
		}
		try {
			return new DesUtils().toStringJCE(value);
		} catch (Exception e) {
			LogUtil.e("toStringJCE", String.valueOf(e));
			return "";
		}
	}

	/**
	 * 网页地址：appUrl + path(调用方再拼参数)。
	 */
	public String getUrl(String path) {
		return appUrl + path;
	}

	public String getVersionName(PackageManager pm) {
		String versionName = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 查询最新版本信息。启动页 Login_welcome 以 qSoftVersion 查询覆盖它。
	 */
	public UpdataInfo getNewUpdateInfo() {
		return new UpdataInfo();
	}

	/**
	 * 升级提示。启动页 Login_welcome 覆盖它。
	 */
	protected void showUpdataDialog() {
	}

	// ------------------------------------------------------------------ 加载框

	public void showLoadProgressDialog() {
		progressDialog = showLoading(this, progressDialog);
	}

	public void cancelLoadProgressDialog() {
		cancelLoading(progressDialog);
	}

	// ------------------------------------------------------------------ 登录信息

	public LoginInfo getLoginInfo() {
		return readLoginInfo(this);
	}

	/** 是否已登录：settings 里有当前角色的经理编号 */
	public boolean isLogin() {
		// getSharedPString never returns null, so an empty managerID in settings means not logged
		// in, even if settingsApp still holds one.
		return getSharedPString("managerID").length() > 0;
	}

	/** 是否管理者(首页为 HomeManagerActivity) */
	public boolean isLoginManager() {
		return isManager(this);
	}

	/** 本地网编号 latnId(settings，没有再看 settingsApp) */
	public String getLatnId() {
		return readLoginValue(this, "latnId");
	}

	/** 经理编号 managerID(settings，没有再看 settingsApp) */
	public String getManagerId() {
		return readLoginValue(this, "managerID");
	}

	public String getAreaID() {
		return getSharedPString("areaID");
	}

	public String getAreaName() {
		return getSharedPString("areaName");
	}

	public String getAreaTypeID() {
		return getSharedPString("areaTypeId");
	}

	public String getSumAreaId() {
		return getSharedPString("sumAreaId");
	}

	public String getStaffID() {
		return getSharedPString("staffID");
	}

	public String getStaffName() {
		return getSharedPString("staffName");
	}

	public String getStaffCode() {
		return getSharedPString("staffCode");
	}

	/** 是否电脑窗体："0" 为终端窗体(菜单只有两项) */
	public String getifComputer() {
		return getSharedPString("ifComputer");
	}

	/** 登录人的联系电话 relaMobile */
	public String getRealMobile() {
		return getSharedPString("relaMobile");
	}

	/** 登录系统类型："3" 为外场(settings，没有再看 settingsApp) */
	public String getLoginSysType() {
		return readLoginValue(this, "loginSysType");
	}

	/** 本地网简称(启动时存在 settingsApp 的 "<latnId>sname")，用作上传目录 */
	public String getLatnShortName() {
		// The key is latnId followed by "sname"; for example, latnId 290 gives "290sname", and
		// with no latnId the key is just "sname".
		return getSharedPreferences(PREFS_NAME_APP, 0).getString(getLatnId() + "sname", "");
	}

	/** settings 里的字符串，没有为 "" */
	public String getSharedPString(String paramName) {
		String value = readSetting(this, paramName);
		return value == null ? "" : value;
	}

	/** settingsApp 里的开关，没有为 true */
	public Boolean getSharedBoolean(String paramName) {
		// A missing key reads as true, so a switch counts as on until setSharedBoolean stores
		// false.
		return getSharedPreferences(PREFS_NAME_APP, 0).getBoolean(paramName, true);
	}

	public void setSharedBoolean(String paramName, Boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME_APP, 0).edit();
		editor.putBoolean(paramName, value);
		editor.commit();
	}

	// ------------------------------------------------------------------ 账期

	/**
	 * 月账期 yyyyMM：存的账期(statCycleId)，没有时为昨天所在的月份。
	 */
	public String getStatCycleId() {
		String statCycleId = getSharedPString("statCycleId");
		// Any stored value shorter than six characters, including the empty default, is replaced
		// by yesterday's month, and the replacement is not written back.
		if (statCycleId.length() < 6) {
			statCycleId = monthStatCycle();
		}
		return statCycleId;
	}

	/**
	 * 日账期 yyyyMMdd：存的账期(dayStatCycleId)，没有时为昨天(数据按天滞后一天)。
	 */
	public String getDayStatCycleId() {
		String dayStatCycleId = getSharedPString("dayStatCycleId");
		// Values shorter than eight characters are replaced the same way, with yesterday's date,
		// without storing it.
		if (dayStatCycleId.length() < 8) {
			dayStatCycleId = dayStatCycle();
		}
		return dayStatCycleId;
	}

	/** 自动获取月账期并存入 settings */
	public void setStatCycleId() {
		putSetting("statCycleId", monthStatCycle());
	}

	/** 自动获取日账期并存入 settings */
	public void setDayStatCycleId() {
		putSetting("dayStatCycleId", dayStatCycle());
	}

	/**
	 * 总能得到的月账期(按日期算)；settings 里还没有账期时一并存入。
	 */
	public String getStatCycleIdalways() {
		// Returns the computed month even when a different cycle is already stored; stored values
		// are only filled in when they are missing or too short.
		String statCycleId = monthStatCycle();
		if (getSharedPString("statCycleId").length() < 6) {
			putSetting("statCycleId", statCycleId);
		}
		if (getSharedPString("dayStatCycleId").length() < 8) {
			putSetting("dayStatCycleId", dayStatCycle());
		}
		return statCycleId;
	}

	private static String monthStatCycle() {
		// Based on yesterday, so on the first day of a month the cycle is the previous month, and
		// on the first of January it falls in the previous year.
		return new SimpleDateFormat("yyyyMM").format(yesterday().getTime());
	}

	private static String dayStatCycle() {
		return new SimpleDateFormat("yyyyMMdd").format(yesterday().getTime());
	}

	private static Calendar yesterday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, which the two formats above depend
		// on.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar;
	}

	private void putSetting(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putString(key, value);
		editor.commit();
	}

	// ------------------------------------------------------------------ 缓存、注销

	/** 清除缓存的首页数据 */
	public void cleanAllCache() {
		clearCache(this);
	}

	/**
	 * 注销：清缓存和当前角色的登录信息(保留工号、密码供登录界面填写)，并取消自动登录。
	 */
	public void logoutCleanAll() {
		cleanAllCache();
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// managerIdNum counts the role slots stored with suffixes 0 to n-1; for example, 2 clears
		// the slot keys ending in 0 and in 1.
		int managerIdNum = prefs.getInt("managerIdNum", 0);
		for (int i = 0; i < managerIdNum; i++) {
			// A role's type name is also used as a key of its own, and that key is removed along
			// with the slot.
			String name = prefs.getString("managerTypeName" + i, "");
			if (name.length() > 0) {
				editor.remove(name);
			}
			editor.remove("managerTypeID" + i);
			editor.remove("managerTypeName" + i);
			editor.remove("managerName" + i);
			editor.remove("areaName" + i);
			editor.remove("managerID" + i);
		}
		// staffCode is not in this list, so it survives logout.
		String[] keys = { "managerID", "managerTypeID", "SID", "staffID", "areaID", "staffName", "areaName",
				"fullAreaName", "ifComputer", "managerTypeName", "managerTypeName0", "latnId", "sumAreaId",
				"areaTypeId", "ifContract", "relaMobile", "salesManagerType", "loginSysType", "managerIdNum",
				"tStaffCode", "tPwd" };
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();

		SharedPreferences.Editor editorApp = getSharedPreferences(PREFS_NAME_APP, 0).edit();
		editorApp.remove("managerID");
		editorApp.remove("managerTypeID");
		editorApp.remove("latnId");
		editorApp.remove("loginSysType");
		// Written as false rather than removed, so the default-true getSharedBoolean reads off
		// after logout.
		editorApp.putBoolean("autoLogin", false);
		editorApp.commit();

		// Read after both commits, so every field of the new login is empty except staffCode,
		// which the lists above leave in place.
		logLoginInfo = getLoginInfo();
		isFromOther = false;
		isGongFang = false;
	}

	// ------------------------------------------------------------------ 图片、屏幕

	/**
	 * (缩小)压缩图片的尺寸：宽大于640且高大于480的照片缩放成768x1280并转90度，其余原样返回。
	 */
	public Bitmap reducePicture(Bitmap photo) {
		if (photo == null) {
			return null;
		}
		int photo_width = photo.getWidth();
		int photo_height = photo.getHeight();
		// Both sides must exceed the ApplicationGlobal limits; a photo larger in only one
		// dimension is returned unchanged.
		if (photo_width > ApplicationGlobal.pic_width && photo_height > ApplicationGlobal.pic_height) {
			// Each axis gets its own factor, so the result takes the target size whatever the
			// source shape, and the rotation is applied after scaling.
			float scaleWidth = ((float) ApplicationGlobal.PHOTO_PIC_WIDTH) / photo_width;
			float scaleHeight = ((float) ApplicationGlobal.PHOTO_PIC_HEIGHT) / photo_height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			matrix.postRotate(90);
			// A matrix transform makes a new bitmap; the original is not recycled here.
			photo = Bitmap.createBitmap(photo, 0, 0, photo_width, photo_height, matrix, false);
		}
		return photo;
	}

	/** 屏幕宽度(像素) */
	public int getMetricsWidth_() {
		DisplayMetrics dm = new DisplayMetrics();
		// Reports the default display's current width, which changes with orientation.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
