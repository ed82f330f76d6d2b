/*
 * Shows a percentage as a right-aligned bg_ image that covers the part of the bar not yet reached.
 * setProgress stores the value and posts a Runnable to the main looper, which replaces the image
 * and sizes it from m_width, m_process and m_max. m_width comes from getM_width, which picks a
 * width from the screen width given to the constructor, or from setM_width.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvalio.appclient.R;

/**
 * 动态Token百分比
 * 
 */
public class MobileTokenProcessBar extends RelativeLayout {
	private Handler mHandler;
	/**
	 * Never started as a thread; it is only posted to mHandler as a Runnable, so its run executes
	 * on the main thread.
	 */
	private Thread mThread;
	private LayoutParams params;

	private int m_max = 100;// 最大值
	private int m_process = 0;// 当前值

	private int m_width = 0;// 整宽度
	private int metricsWidth_ = 0;
	private ImageView mImageView = null;

	public MobileTokenProcessBar(Context context, int metricsWidth) {
		super(context);
		this.metricsWidth_ = metricsWidth;
		init();
	}

	public MobileTokenProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHandler = new Handler(getContext().getMainLooper());
		mThread = new Thread(new Runnable() {
			public void run() {
				reflashPorcess(m_process);
			}
		});

		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	// 设置最大值
	public void setMax(int max) {
		m_max = max;
	}

	public int getMax() {
		return m_max;
	}

	public int  getM_width() {
		if(m_width==0){
			// Computed once while m_width is 0, e.g. 720 gives 600 and any unlisted width gives
			// 200.
			if (720 == this.metricsWidth_) {
				this.m_width = 600;
			}else if(540 == this.metricsWidth_){
				this.m_width = 420;
			}else if(480 == this.metricsWidth_){
				this.m_width = 360;
			}else if(320 == this.metricsWidth_){
				this.m_width = 240;
			}else if(240 == this.metricsWidth_){
				this.m_width = 179;
			} else{
				this.m_width = 200;
			}
		}
		return m_width;
	}

	public void setM_width(int m_width) {
		this.m_width = m_width;
	}

	// 设置百分比的值进度的值
	public void setProgress(int process) {
		// Values above m_max are ignored and leave the bar unchanged.
		if (process <= m_max) {
			this.m_process = process;
			mHandler.post(mThread);
		}

	}

	// 获取百分比的当前的值
	public int getProgress() {
		return m_process;
	}

	// 获取当前进度的长度
	private int getCountLength() {
		return m_width * m_process / m_max;
	}

	// 动态设置当前控件的显示
	private void reflashPorcess(int process) {
		if (mImageView != null) {
			removeView(mImageView);
		}
		mImageView = null;
		mImageView = new ImageView(getContext());
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setImageResource(R.drawable.bg_);
		if (m_process >= m_max) {
			params.width = 0;
		} else {
			// With m_width 600, m_max 100 and progress 25 the filled length is 150, so the cover
			// image is 450 wide.
			params.width = m_width - getCountLength();
		}
		addView(mImageView, params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measure(0, 0);
	}

}
