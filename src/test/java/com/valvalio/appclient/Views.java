package com.valvalio.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Reads what a screen's views and list rows show, taps rows and dialog items, and follows the screens started. */
public final class Views {

	private Views() {
	}

	/** The text of the activity's TextView with that id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the activity's TextView with that id name, e.g. text(activity, "tv_name"). */
	public static String text(Activity activity, String idName) {
		return text(activity, id(activity, idName));
	}

	/** The id of that name in the activity's package. */
	public static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** All the texts of a view and its children, each followed by "|". */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb, false);
		return sb.toString();
	}

	/** As text(View), leaving out the views that are not VISIBLE and all that they hold. */
	public static String visibleText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb, true);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb, boolean visibleOnly) {
		if (visibleOnly && view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb, visibleOnly);
			}
		}
	}

	/**
	 * Taps the view as a finger would: fails unless it is shown on the screen with a size (and words or a
	 * picture where it is a TextView or an ImageView), then clicks it. The screen is laid out first.
	 */
	public static void tap(View view) {
		String name = laidOutAndShown(view);
		assertTrue(name + " has no size on the screen", view.getWidth() > 0 && view.getHeight() > 0
				&& (inScroll(view) || view.getGlobalVisibleRect(new Rect())));
		if (view instanceof TextView && !(view instanceof android.widget.EditText) && view.getBackground() == null) {
			assertTrue(name + " has no words", ((TextView) view).getText().length() > 0);
		}
		if (view instanceof ImageView && view.getBackground() == null) {
			assertNotNull(name + " has no picture", ((ImageView) view).getDrawable());
		}
		// a CompoundButton (radio, check box) answers a tap by toggling, which its listeners hear
		assertTrue(name + " does nothing when tapped",
				view.performClick() || view instanceof android.widget.CompoundButton);
	}

	/**
	 * Fails unless a person sees the view whole: shown on the screen (the screen is laid out first), 12dp or more
	 * each way, and where it is a TextView, each line of its words within its width.
	 */
	public static void shown(View view) {
		String name = laidOutAndShown(view);
		float min = 12 * view.getResources().getDisplayMetrics().density;
		assertTrue(name + " is too small to see: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() >= min
				&& view.getHeight() >= min && (inScroll(view) || view.getGlobalVisibleRect(new Rect())));
		if (view instanceof TextView) {
			android.text.Layout words = ((TextView) view).getLayout();
			for (int i = 0; i < words.getLineCount(); i++) {
				assertTrue(name + "'s words are cut", words.getLineMax(i) <= words.getWidth());
			}
		}
	}

	/** Lays the screen out, fails unless the view is shown, and gives its id's name. */
	private static String laidOutAndShown(View view) {
		assertNotNull("no such view", view);
		shadowOf(Looper.getMainLooper()).idle();
		String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
		assertTrue(name + " is not shown", view.isShown());
		return name;
	}

	/** Taps the activity's view with that id. */
	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** Whether the view lies in a scrolling container (a finger scrolls to it first). */
	private static boolean inScroll(View view) {
		for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof android.widget.ScrollView || p instanceof android.widget.HorizontalScrollView
					|| p instanceof android.widget.AbsListView || p instanceof android.widget.ViewAnimator) {
				return true;
			}
		}
		return false;
	}

	/** The row the list's adapter draws at position. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** All the texts of the row at position, each followed by "|". */
	public static String rowText(ListView list, int position) {
		return text(row(list, position));
	}

	/** The texts of the row's visible views at position, each followed by "|". */
	public static String visibleRowText(ListView list, int position) {
		return visibleText(row(list, position));
	}

	/** The rows of the list's adapter; -1 while the list (or its adapter) is not there. */
	public static int count(ListView list) {
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Taps the row at position, the way the list does. */
	public static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** Picks item `which` of the latest AlertDialog built with setItems. */
	public static void pickItem(int which) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	/** The intent `from` started last, checked to be for cls. */
	public static Intent next(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen `from` started last, checked to be a cls, and set up. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** As open, once the app's threads have had `from` start a screen (10 s at most). */
	public static <T extends Activity> T openOnceStarted(Activity from, Class<T> cls) {
		Backend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return open(from, cls);
	}

	/**
	 * The screen the current tab hosts, checked to be a cls, started from the tab's intent (Robolectric keeps a
	 * TabHost's specs rather than hosting their activities).
	 */
	public static <T extends Activity> T hosted(TabActivity main, Class<T> cls) {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The drawable resource the ImageView with that id shows. */
	public static int drawableOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The badge laid over show_num, or null. */
	public static BadgeView badge(Activity activity) {
		ViewGroup parent = (ViewGroup) activity.findViewById(R.id.show_num).getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) parent.getChildAt(i);
			}
		}
		return null;
	}
}
