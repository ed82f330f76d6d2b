package com.valvalio.appclient.activity.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Following the maintenance screens: the next screen, what a view or row shows, what was sent. */
final class Screens {

	private Screens() {
	}

	/** The maintenance menu the way a clerk reaches it after login. */
	static M_MainMenuActivity menu() {
		return Robolectric.buildActivity(M_MainMenuActivity.class).setup().get();
	}

	/** The static flags the maintenance screens set: back to the plain app for the next test. */
	static void reset() {
		JSONWadeActivity.isGongFang = false;
		ApplicationGlobal.isFinishing = false;
	}

	static Intent next(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** All the texts of a view and its children, each followed by "|". */
	static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks item `which` of the latest AlertDialog built with setItems. */
	static void pickItem(int which) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	/** Backend.requests() for use inside a condition. */
	static String log() {
		try {
			return Backend.requests();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
