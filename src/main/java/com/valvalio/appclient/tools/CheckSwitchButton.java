/*
 * Draws an on/off switch itself instead of using a layout: a rounded track whose colour shows the
 * state and a white circular knob at one end. Size comes from fixed dp values plus padding;
 * clicking toggles the checked state through CompoundButton.
 */
package com.valvalio.appclient.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角底槽加一个圆形滑块，选中时滑块在右、底槽为绿色，未选中时滑块在左、底槽为灰色。
 * 点击切换状态，状态变化回调 setOnCheckedChangeListener 给的监听。只画开关，不画文字。
 */
public class CheckSwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final float density;

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The density is read once so the dp sizes and the knob inset become pixels; at density 2,
		// the 52x28 dp size becomes 104x56 px plus padding.
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws right away so the knob moves even when the state is set in code rather than by a
		// click.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right <= left || height <= 0) {
			return;
		}
		// A radius of half the height turns both track ends into semicircles that the knob fits
		// inside.
		float radius = height / 2;
		track.set(left, top, right, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		if (!isEnabled()) {
			// setColor on the knob below resets the alpha, so only the track is dimmed when
			// disabled.
			paint.setAlpha(128);
		}
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = 2 * density;
		// The knob centre shares its centre with the right or left end cap, inset by 2 dp so a
		// track rim shows around it.
		float cx = isChecked() ? right - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, radius - inset, paint);
	}
}
