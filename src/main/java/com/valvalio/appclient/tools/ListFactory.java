/*
 * Holds one shared room list for hand-off between screens: one screen stores it with setRoomList
 * and another reads it with getRoomList. The accessors are not synchronized; only creation of the
 * instance is.
 */
package com.valvalio.appclient.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面间传递房间列表（扫楼选房间）：SweepFloorActivity 存入，SweepRoomActivity 取出。
 */
public class ListFactory {

	private static ListFactory instance;

	private List<Map<String, Object>> roomList = new ArrayList<Map<String, Object>>();

	private ListFactory() {
	}

	public static synchronized ListFactory getInstance() {
		if (instance == null) {
			instance = new ListFactory();
		}
		return instance;
	}

	/** 最近存入的房间列表，未存入时为空列表 */
	public List<Map<String, Object>> getRoomList() {
		// Returns the stored list itself, so changes made by the reader are visible to the next
		// reader.
		return roomList;
	}

	public void setRoomList(List<Map<String, Object>> roomList) {
		// null is replaced by a new empty list, so getRoomList never returns null.
		this.roomList = roomList == null ? new ArrayList<Map<String, Object>>() : roomList;
	}
}
