/*
 * Reads app settings from the classpath resource assets/mobileconfig.xml, which MobileXML parses
 * into a map keyed by slash-separated paths such as MOBILECONFIG/CLIENT/APP/WEB/HOST, some with an
 * @ part like VIEW_MENU@LAYOUTID. The map is parsed on the first lookup and kept in MobileCache,
 * so later lookups reuse it until that cache is cleared. Typed getters build on getConfigValue,
 * which trims string values. The URL getters join several entries, and the DATA entries fall back
 * to their WEB counterparts when missing or empty.
 */
package com.sylaza.wademobile.tools;

import com.sylaza.wademobile.tools.xml.MobileXML;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MobileConfig {

	private static MobileConfig config;
	
	/**
	 * protected and non-final, so subclasses or package code can point the loader at another
	 * resource path before the first lookup fills the cache.
	 */
	protected static String XML_FILE_PATH = "assets/mobileconfig.xml";

	private static String APP_MAIN_VIEW = "MOBILECONFIG/CLIENT/APP/MAIN_VIEW";
	private static String APP_SHOW_LOADING = "MOBILECONFIG/CLIENT/APP/SHOW_LOADING";
	private static String APP_CACHE_MODE = "MOBILECONFIG/CLIENT/APP/CACHE_MODE";
	private static String APP_DIALOG_POSITION = "MOBILECONFIG/CLIENT/APP/DIALOG_POSITION";
	private static String APP_WEB_SECURE = "MOBILECONFIG/CLIENT/APP/WEB/SECURE";
	private static String APP_WEB_HOST = "MOBILECONFIG/CLIENT/APP/WEB/HOST";
	private static String APP_WEB_PORT = "MOBILECONFIG/CLIENT/APP/WEB/PORT";
	private static String APP_WEB_PATH = "MOBILECONFIG/CLIENT/APP/WEB/PATH";
	private static String APP_WEB_SERVLET = "MOBILECONFIG/CLIENT/APP/WEB/SERVLET";
	private static String APP_DATA_SECURE = "MOBILECONFIG/CLIENT/APP/DATA/SECURE";
	private static String APP_DATA_HOST = "MOBILECONFIG/CLIENT/APP/DATA/HOST";
	private static String APP_DATA_PORT = "MOBILECONFIG/CLIENT/APP/DATA/PORT";
	private static String APP_DATA_PATH = "MOBILECONFIG/CLIENT/APP/DATA/PATH";
	private static String APP_DATA_SERVLET = "MOBILECONFIG/CLIENT/APP/DATA/SERVLET";
	private static String APP_VIEW_MENU_LAYOUTID = "MOBILECONFIG/PROJECT/VIEW_MENU@LAYOUTID";
	private static String APP_VIEW_MENU_EVENT = "MOBILECONFIG/PROJECT/VIEW_MENU/EVENT";
	private static String APP_VIEW_MENU_ID = "MOBILECONFIG/PROJECT/VIEW_MENU/EVENT@ID";
	private static String APP_OPTION_MENU_DIR = "MOBILECONFIG/PROJECT/OPTION_MENU@DIR";
	private static String APP_OPTION_MENU_XML = "MOBILECONFIG/PROJECT/OPTION_MENU@XML";
	private static String APP_OPTION_MENU_EVENT = "MOBILECONFIG/PROJECT/OPTION_MENU/EVENT";
	private static String APP_OPTION_MENU_ID = "MOBILECONFIG/PROJECT/OPTION_MENU/EVENT@ID";
	private static String APP_ACTION = "MOBILECONFIG/ACTIONS/";
	private static String APP_ACTION_CLASS = "@CLASS";
	private static String APP_UPLOAD_URL = "MOBILECONFIG/CLIENT/APP/URL/UPLOAD";
	private static String APP_UPDATE_URL = "MOBILECONFIG/CLIENT/APP/URL/UPDATE";
	private static String APP_VERSION_URL = "MOBILECONFIG/CLIENT/APP/URL/VERSION";
	private static String APP_BLANK_URL = "MOBILECONFIG/CLIENT/APP/URL/BLANK";
	
	private MobileConfig() {}
	
	/**
	 * Creates a new instance whenever the field is null; the object keeps no state of its own,
	 * since all data lives in MobileCache.
	 */
	public static MobileConfig getInstance() {
		if(config == null) {
			synchronized(MobileConfig.class) {
				config = new MobileConfig();
			}
		}
		return config;
	}
	
	/**
	 * On a cache miss it loads the XML through this class's class loader and stores the map under
	 * the same string as MobileCache.WADE_MOBILE_CONFIG, so the next call takes the cached branch.
	 */
	private Map getConfigMap() {
		Map map;
		Object obj = MobileCache.getInstance().get(MobileCache.WADE_MOBILE_CONFIG);
		if(obj != null) {
			map = (HashMap)obj;
		} else {
			ClassLoader cl = this.getClass().getClassLoader();
			InputStream in = cl.getResourceAsStream(XML_FILE_PATH);
			MobileXML xml = new MobileXML(in);
			map = xml.getConfig();
			MobileCache.getInstance().put("WADE_MOBILE_CONFIG", map);
		}
		return map;
	}
	
	/**
	 * Returns null for a null or empty key without touching the map, and null for a key the
	 * configuration lacks.
	 */
	public Object getConfig(String key) {
		Object value = null;
		if(key != null && !"".equals(key)) {
			Map map = getConfigMap();
			value = map.get(key);
		}
		return value;
	}
	
	/**
	 * Values must be strings, since they are cast before trimming; a padded " 8080 " comes back as
	 * "8080".
	 */
	public String getConfigValue(String key) {
		String value = null;
		Object obj = getConfig(key);
		if(obj != null) {
			value = ((String)obj).trim();
		}
		return value;
	}
	
	public String getAppWebBaseUrl() {
		String host = getAppWebHost();
		String port = getAppWebPort();
		String path = getAppWebPath();
		return (isAppWebSecure() ? "https://" : "http://") + host + ":" + port + path;
	}

	/**
	 * The servlet entry is appended directly to the base URL with no separator added between them.
	 */
	public String getAppWebUrl() {
		String baseUrl = getAppWebBaseUrl();
		String servlet = getAppWebServlet();
		return baseUrl + servlet;
	}

	public String getAppDataBaseUrl() {
		String host = getAppDataHost();
		String port = getAppDataPort();
		String path = getAppDataPath();
		return (isAppDataSecure() ? "https://" : "http://") + host + ":" + port + path;
	}

	public String getAppDataUrl() {
		String baseUrl = getAppDataBaseUrl();
		String servlet = getAppDataServlet();
		return baseUrl + servlet;
	}
	
	
	public String getAppPackage() {
		return null;
	}
	
	public boolean isAppShowLoading() {
		String value = getConfigValue(APP_SHOW_LOADING);
		return "true".equals(value);
	}
	
	/**
	 * Defaults to 1 when the entry is missing, empty or not an integer: "3" yields 3, while "abc"
	 * leaves 1.
	 */
	public int getAppCacheMode() {
		String value = getConfigValue(APP_CACHE_MODE);
		int mode = 1;
		if(value != null && !"".equals(value)) {
			try {
				mode = Integer.parseInt(value.trim());
			} catch(Exception ex) {}
		}
		return mode;
	}

	public String getAppDialogPosition() {
		return getConfigValue(APP_DIALOG_POSITION);
	}

	public boolean isAppWebSecure() {
		String value = getConfigValue(APP_WEB_SECURE);
		return "true".equals(value);
	}

	public String getAppWebHost() {
		return getConfigValue(APP_WEB_HOST);
	}

	public String getAppWebPort() {
		return getConfigValue(APP_WEB_PORT);
	}

	public String getAppWebPath() {
		return getConfigValue(APP_WEB_PATH);
	}

	public String getAppWebServlet() {
		return getConfigValue(APP_WEB_SERVLET);
	}

	public boolean isAppDataSecure() {
		String value = getConfigValue(APP_DATA_SECURE);
		return "true".equals(value);
	}

	/**
	 * Falls back to the WEB host when DATA/HOST is null or empty. The port, path and servlet
	 * getters below follow the same rule, but the secure flag has no fallback, so with only WEB
	 * entries set getAppDataUrl matches getAppWebUrl except for the scheme.
	 */
	public String getAppDataHost() {
		String res = getConfigValue(APP_DATA_HOST);
		if(res == null || "".equals(res)) {
			res = getAppWebHost();
		}
		return res;
	}

	public String getAppDataPort() {
		String res = getConfigValue(APP_DATA_PORT);
		if(res == null || "".equals(res)) {
			res = getAppWebPort();
		}
		return res;
	}

	public String getAppDataPath() {
		String res = getConfigValue(APP_DATA_PATH);
		if(res == null || "".equals(res)) {
			res = getAppWebPath();
		}
		return res;
	}

	public String getAppDataServlet() {
		String res = getConfigValue(APP_DATA_SERVLET);
		if(res == null || "".equals(res)) {
			res = getAppWebServlet();
		}
		return res;
	}
	
	public String getAppMainView() {
		return getConfigValue(APP_MAIN_VIEW);
	}

	public String getAppViewMenuLayoutId() {
		return getConfigValue(APP_VIEW_MENU_LAYOUTID);
	}

	/**
	 * Returns the raw configured object without the String cast or trim, so non-string values from
	 * the parser pass through; the other menu Event and Id getters do the same.
	 */
	public Object getAppViewMenuEvent() {
		return getConfig(APP_VIEW_MENU_EVENT);
	}

	public Object getAppViewMenuId() {
		return getConfig(APP_VIEW_MENU_ID);
	}
	
	public String getAppOptionMenuDir() {
		return getConfigValue(APP_OPTION_MENU_DIR);
	}

	public String getAppOptionMenuXml() {
		return getConfigValue(APP_OPTION_MENU_XML);
	}

	public Object getAppOptionMenuEvent() {
		return getConfig(APP_OPTION_MENU_EVENT);
	}

	public Object getAppOptionMenuId() {
		return getConfig(APP_OPTION_MENU_ID);
	}
	
	/**
	 * The name is upper-cased into the key, so "login" looks up MOBILECONFIG/ACTIONS/LOGIN@CLASS;
	 * name must be non-null.
	 */
	public String getAppActionClass(String name) {
		String res = APP_ACTION + name.toUpperCase() + APP_ACTION_CLASS;
		return getConfigValue(res);
	}
	
	public String getAppUploadUrl() {
		return getConfigValue(APP_UPLOAD_URL);
	}
	
	public String getAppUpdateUrl() {
		return getConfigValue(APP_UPDATE_URL);
	}
	
	public String getAppVersionUrl() {
		return getConfigValue(APP_VERSION_URL);
	}
	
	public String getAppBlankUrl() {
		return getConfigValue(APP_BLANK_URL);
	}
}
