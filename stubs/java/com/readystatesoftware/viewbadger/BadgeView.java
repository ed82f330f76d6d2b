/* Stand-in for the ViewBadger library (com.readystatesoftware.viewbadger), which no registry serves: a small TextView badge of its own. */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red rounded count shown over the top right corner of its target view. show() puts the target
 * into a FrameLayout at its old place (once per target) and lays the badge over it; a newer badge
 * for the same target takes the older one's place. Hide it with setVisibility(View.GONE).
 */
public class BadgeView extends TextView {

	/** Tag of the FrameLayout a badge puts around its target. */
	private static final String FRAME_TAG = "BadgeView.frame";

	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	/** Shows the badge over its target; a target that is in no layout gets no badge. */
	public void show() {
		if (getParent() == null && !attach()) {
			return;
		}
		setVisibility(View.VISIBLE);
	}

	private boolean attach() {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return false;
		}
		ViewGroup group = (ViewGroup) parent;
		FrameLayout frame;
		if (group instanceof FrameLayout && FRAME_TAG.equals(group.getTag())) {
			frame = (FrameLayout) group;
			for (int i = frame.getChildCount() - 1; i >= 0; i--) {
				if (frame.getChildAt(i) instanceof BadgeView) {
					frame.removeViewAt(i);
				}
			}
		} else {
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			group.removeViewAt(index);
			frame = new FrameLayout(getContext());
			frame.setTag(FRAME_TAG);
			if (params != null) {
				group.addView(frame, index, params);
			} else {
				group.addView(frame, index);
			}
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return true;
	}
}
