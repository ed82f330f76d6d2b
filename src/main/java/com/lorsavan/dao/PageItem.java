/*
 * Holds one image address, filled by PageInfo.parse.
 */
package com.lorsavan.dao;

/**
 * 图片页中的一张图片。
 */
public class PageItem {
	public String imageUrl;
}
