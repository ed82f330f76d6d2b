/*
 * Process-wide singleton that answers questions about the installed app, such as its label,
 * process name, application class, package and APK path. It reads them from the application
 * context captured on first use. getSDPath is static and needs no instance.
 */
package com.sylaza.wademobile.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;

/**
 * 应用信息：名称、进程、入口类、包名、安装路径与SD卡路径
 */
public class MobileAppInfo {

	// Android 2.2 (API 8)
	public static final int Android_2_2 = 8;

	private static MobileAppInfo info;

	private Context context;

	private MobileAppInfo(Context context) {
		// Keeps the application context when there is one, so holding the singleton does not keep
		// an activity alive.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static MobileAppInfo getInstance(Context context) {
		// The class lock makes concurrent first calls create only one instance.
		synchronized (MobileAppInfo.class) {
			if (info == null) {
				// Only the first caller's context is stored; contexts passed in later calls are
				// ignored.
				info = new MobileAppInfo(context);
			}
		}
		return info;
	}

	public static String getSDPath() {
		File dir = Environment.getExternalStorageDirectory();
		// A null directory from Environment gives null rather than throwing.
		return dir == null ? null : dir.getPath();
	}

	public String getAppName() {
		ApplicationInfo app = context.getApplicationInfo();
		// getApplicationLabel resolves the label through PackageManager, so a label given as a
		// string resource comes back as its text.
		return context.getPackageManager().getApplicationLabel(app).toString();
	}

	public String getProcessName() {
		return context.getApplicationInfo().processName;
	}

	public String getClassName() {
		return context.getApplicationInfo().className;
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getSourceDir() {
		return context.getApplicationInfo().sourceDir;
	}
}
