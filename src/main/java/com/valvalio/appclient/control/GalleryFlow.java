/*
 * Draws a horizontal picture strip in which each child is turned about its vertical axis and
 * pushed back according to how far its centre is from the strip's centre. Every constructor
 * enables static transformations, so on each draw the framework calls getChildStaticTransformation
 * once per child. That method works out an angle, and transformImage turns the angle into a
 * Camera-built matrix. The strip centre is stored on each size change and is zero until the first
 * layout.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;
import android.view.animation.Transformation;

/**
 * 3D画廊（首页的图片轮播）：居中的一张正对屏幕，两侧的图片绕Y轴转开并推远。
 * Used from layouts (R.id.gallery1 in MainHomeActivity), so it has the inflation constructors.
 */
public class GalleryFlow extends Gallery {

	/** 两侧图片最大旋转角度 */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** 最大推远距离（Camera的z平移），越远越小 */
	private static final int MAX_ZOOM = 120;

	/**
	 * One Camera serves every child; the save and restore around each use keep one child's
	 * rotation from carrying over to the next.
	 */
	private final Camera camera = new Camera();
	/** 画廊中心的x坐标 */
	private int coveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 让getChildStaticTransformation对每个子项生效
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is updated before calling super, so the new width is already in effect when
		// the children are laid out and redrawn.
		coveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * A child's angle grows with its distance from the centre, one child width giving the full
	 * MAX_ROTATION_ANGLE; the centred child is drawn flat.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// A child with zero width (not laid out yet) or one exactly at the centre keeps angle 0,
		// which also avoids dividing by zero.
		if (childWidth > 0 && childCenter != coveflowCenter) {
			// Example: centre 240, child centre 360 and width 200 give (240-360)/200*60 = -36
			// degrees; a child more than one width away is clamped to plus or minus 60.
			rotationAngle = (int) (((float) (coveflowCenter - childCenter) / childWidth) * MAX_ROTATION_ANGLE);
			if (Math.abs(rotationAngle) > MAX_ROTATION_ANGLE) {
				rotationAngle = rotationAngle < 0 ? -MAX_ROTATION_ANGLE : MAX_ROTATION_ANGLE;
			}
		}
		transformImage(child, t, rotationAngle);
		return true;
	}

	private void transformImage(View child, Transformation t, int rotationAngle) {
		camera.save();
		Matrix matrix = t.getMatrix();
		int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0
				? child.getLayoutParams().height : child.getHeight();
		int width = child.getLayoutParams() != null && child.getLayoutParams().width > 0
				? child.getLayoutParams().width : child.getWidth();
		int absAngle = Math.abs(rotationAngle);

		// 离中心越远推得越远：居中的保持原大小，转到最大角度的推远MAX_ZOOM
		float zoomAmount = (float) (MAX_ZOOM * Math.min(absAngle, MAX_ROTATION_ANGLE)) / MAX_ROTATION_ANGLE;
		// At 36 degrees the push is 120*36/60 = 72, so the more a child is turned, the smaller it
		// appears.
		camera.translate(0.0f, 0.0f, zoomAmount);
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		// 以图片中心为旋转中心
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postTranslate((width / 2), (height / 2));
		camera.restore();
	}
}
