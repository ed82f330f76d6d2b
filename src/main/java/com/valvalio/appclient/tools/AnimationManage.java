package com.valvalio.appclient.tools;

import com.valvalio.appclient.R;

/**
 * 页面切换动画（overridePendingTransition 的进入、退出动画）。
 */
public class AnimationManage {

	/** 新页面由中心放大进入，原页面不动 */
	public static int[] scaleAction = { R.anim.scale_action, R.anim.hold };
}
