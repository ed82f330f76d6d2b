package com.valvalio.appclient.activity.archive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** Reads what a screen's views and list rows show. */
final class Rows {

	private Rows() {
	}

	/** All the texts of a view and its children, joined with "|". */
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
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** The row the list's adapter draws at position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ListView list, int position) {
		return text(row(list, position));
	}

	/** Taps the row at position, the way the list does. */
	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** Backend.requests() for use inside a condition. */
	static String log() {
		try {
			return com.valvalio.appclient.Backend.requests();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static String shown(Activity activity, String idName) {
		return ((TextView) activity.findViewById(id(activity, idName))).getText().toString();
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
