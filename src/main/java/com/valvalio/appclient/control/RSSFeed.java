/*
 * Holds a list of RSSItem work orders and turns them into maps for a list view. addItem appends
 * and counts, while getAllItemForListView copies each item's fields into a map and adds four
 * paramValue display strings built from them.
 */
package com.valvalio.appclient.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 装维端：我的待办
 * 
 */
public class RSSFeed {

	/**
	 * Counts addItem calls only; setItemlist and setItemcount do not keep it in step with the list
	 * size.
	 */
	private int itemcount;
	private List<RSSItem> itemlist;

	public RSSFeed() {
		// A Vector, so each single add and get call is synchronized.
		itemlist = new Vector<RSSItem>(0);
	}

	public int addItem(RSSItem item) {
		itemlist.add(item);
		itemcount++;
		return itemcount;
	}

	public RSSItem getItem(int location) {
		return itemlist.get(location);
	}

	public List<RSSItem> getAllItems() {
		// Returns the list itself, so changes made through it show up in this feed.
		return itemlist;
	}

	public List getAllItemForListView() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// The size is read once, so the loop covers the items present when it starts.
		int size = itemlist.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("workOrderId", itemlist.get(i).getWorkOrderId());// 工单id
			item.put("workOrderCode", itemlist.get(i).getWorkOrderCode());// 工单编号
			item.put("workOrderLevel", itemlist.get(i).getWorkOrderLevel());// 工单优先级
			item.put("isProc", itemlist.get(i).getIsProc());// 映射字段1,流程标识
			item.put("tacheName", itemlist.get(i).getTacheName());// 映射字段2,环节名称
			item.put("partyType", itemlist.get(i).getPartyType());// 映射字段3,客户类型
			item.put("partyName", itemlist.get(i).getPartyName());// 映射字段4,客户名称
			item.put("workOrderStateName",
					itemlist.get(i).getWorkOrderStateName());// 工单状态名称
			item.put("createDate", itemlist.get(i).getCreateDate());// 工单创建时间
			item.put("finishDate", itemlist.get(i).getFinishDate());// 完成时间
			item.put("limitDate", itemlist.get(i).getLimitDate());// 完成期限(对应的就是剩余时限)
			item.put("alertDate", itemlist.get(i).getAlertDate());// 首次提醒时间
			// 第一行参数
			item.put("paramValue1",
					itemlist.get(i).getWorkOrderCode() + "("
							+ itemlist.get(i).getWorkOrderId() + ")");
			// 第二行参数
			item.put("paramValue2", itemlist.get(i)
					.getTacheName());
			// 第三行参数
			item.put("paramValue3", itemlist.get(i).getPartyName());
			// 第四行参数
			item.put("paramValue4", "["
					+ itemlist.get(i).getWorkOrderStateName() + "]"
					+ itemlist.get(i).getFinishDate());

			// paramValue1 reads like code(id), e.g. A1(7), and paramValue4 like
			// [stateName]finishDate.
			data.add(item);
		}
		return data;

	}

	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}

	public List<RSSItem> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<RSSItem> itemlist) {
		this.itemlist = itemlist;
	}

}
