/*
 * Reads an act reply into an ActInfo, using the shared reader VideoInfo.fill.
 */
package com.lorsavan.dao;

/**
 * 互动体验接口(act)的应答：{"success":true,"detail":{"url":"视频地址"}}，由应用内的播放器播放；格式同 VideoInfo。
 */
public class ActInfo extends VideoInfo {

	public static ActInfo parse(String json) {
		return fill(new ActInfo(), json);
	}
}
