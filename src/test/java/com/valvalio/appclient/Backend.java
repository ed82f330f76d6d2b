package com.valvalio.appclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import backend.BackendServer;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.activity.JSONWadeActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in once, gives each test a fresh data folder, and waits for the app's work. */
public final class Backend {

	private static boolean started;

	private Backend() {
	}

	/** A new empty data folder that the stand-in answers from. */
	public static File fresh() throws IOException {
		if (!started) {
			BackendServer.start(Integer.parseInt(MobileConfig.getInstance().getAppWebPort()));
			started = true;
		}
		File folder = Files.createTempDirectory("backend").toFile();
		System.setProperty(BackendServer.FOLDER, folder.getPath());
		JSONWadeActivity.isFromOther = false; // a test that came in from another app leaves it set
		return folder;
	}

	private static File folder() {
		return new File(System.getProperty(BackendServer.FOLDER));
	}

	/** Writes a file of the data folder, e.g. put("JSONGrid/QServListByT.json", "[...]"). */
	public static void put(String name, String content) throws IOException {
		File file = new File(folder(), name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
	}

	/** What the app sent so far, one request a line (unchecked, so that a condition can read it). */
	public static String requests() {
		File log = new File(folder(), "requests.log");
		try {
			return log.exists() ? Files.readString(log.toPath(), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Whether some request the app sent so far holds part. */
	public static boolean requested(String part) {
		return requests().contains(part);
	}

	/** Lets work that the awaited change set off (a reply being parsed, a post to the main looper) finish. */
	private static void settle() {
		for (int i = 0; i < 3; i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Stores a logged-in customer manager in "WADE_MOBILE_STORAGE" under the keys LoginActivity writes;
	 * key/value pairs override the defaults.
	 */
	public static void loggedIn(String... pairs) {
		String[] all = { "managerID", "1001", "managerTypeID", "1", "staffID", "2001", "staffCode", "zs01",
				"staffName", "张三", "areaID", "301", "areaName", "鼓楼区", "sumAreaId", "30", "latnId", "25",
				"areaTypeId", "1", "salesManagerType", "1", "ifComputer", "1" };
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("WADE_MOBILE_STORAGE", 0).edit();
		for (String[] kv : new String[][] { all, pairs }) {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				editor.putString(kv[i], kv[i + 1]);
			}
		}
		editor.commit();
	}

	/** Idles the main looper, letting the app's threads work, until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				settle();
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
