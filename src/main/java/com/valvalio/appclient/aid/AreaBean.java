/*
 * Holds one row of an area tree and carries it between screens as a Parcelable. A new field must
 * be written and read at the same position in writeToParcel and in the Parcel constructor.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区域树的一行：区域ID、名称、层级、展开图标标记、是否有根、以及表示树中位置的commandId。
 * Travels in Bundles (putParcelableArrayList), so every field is written and read in one fixed
 * order: areaID, areaName, level, bitMap, isRoot, commandId.
 */
public class AreaBean implements Parcelable {

	private String areaID;
	private String areaName;
	/** 层级，0为第一层 */
	private int level;
	/** 1表示收起（可展开），其他值表示已展开 */
	private int bitMap;
	private boolean isRoot;
	/** 父行的commandId加上本行序号，如"02"；长度即深度 */
	private String commandId;

	public AreaBean() {
	}

	/**
	 * Called by CREATOR; reading in any other order would shift every later field.
	 */
	public AreaBean(Parcel in) {
		this.areaID = in.readString();
		this.areaName = in.readString();
		this.level = in.readInt();
		this.bitMap = in.readInt();
		// The boolean travels as an int, 1 for true and 0 for false.
		this.isRoot = in.readInt() != 0;
		this.commandId = in.readString();
	}

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getBitMap() {
		return bitMap;
	}

	public void setBitMap(int bitMap) {
		this.bitMap = bitMap;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(areaID);
		dest.writeString(areaName);
		dest.writeInt(level);
		dest.writeInt(bitMap);
		dest.writeInt(isRoot ? 1 : 0);
		dest.writeString(commandId);
	}

	/**
	 * Android finds this static field by name when it recreates the bean from a Parcel.
	 */
	public final static Parcelable.Creator<AreaBean> CREATOR = new Creator<AreaBean>() {
		@Override
		public AreaBean createFromParcel(Parcel in) {
			return new AreaBean(in);
		}

		@Override
		public AreaBean[] newArray(int size) {
			return new AreaBean[size];
		}
	};
}
