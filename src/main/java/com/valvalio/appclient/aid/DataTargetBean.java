/*
 * Carries one target record's string and int fields between Android components as a Parcelable.
 * writeToParcel writes eight values in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so a change to one must be mirrored in the other.
 * The isRoot flag takes part in neither step, so a copy rebuilt from a parcel always has it false.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

public class DataTargetBean implements Parcelable {
	private String targetId;
	private String targetName;
	private String tCycle;
	private String dimsTp;
	private String author;
	private int level;
	private int bitMap;
	private String commandId;
	/**
	 * Not parcelled: its value lives only in this instance and is set through setRoot.
	 */
	private boolean isRoot;
	
	public DataTargetBean() {
	}
	/**
	 * Must read in exactly the order writeToParcel writes; a mismatch would shift every later
	 * value into the wrong field, for example level's int landing in bitMap.
	 */
	public DataTargetBean(Parcel in) {  
		this.targetId = in.readString();  
		this.targetName = in.readString();
		this.tCycle = in.readString();
		this.dimsTp = in.readString();
		this.author = in.readString();
		this.level = in.readInt();
		this.bitMap = in.readInt();
		this.commandId = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(targetId);
		dest.writeString(targetName);
		dest.writeString(tCycle);
		dest.writeString(dimsTp);
		dest.writeString(author);
		dest.writeInt(level);
		dest.writeInt(bitMap);
		dest.writeString(commandId);
	}  
	/**
	 * Android finds this static field by name to rebuild instances; newArray supplies typed arrays
	 * when lists of beans are parcelled.
	 */
	public final static Parcelable.Creator<DataTargetBean> CREATOR = new Creator<DataTargetBean>() {
		public DataTargetBean createFromParcel(Parcel in) {
			return new DataTargetBean(in);
		}
		public DataTargetBean[] newArray(int size) {
			return new DataTargetBean[size];
		}
	};
	
	
	
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public String getTargetName() {
		return targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public String gettCycle() {
		return tCycle;
	}
	public void settCycle(String tCycle) {
		this.tCycle = tCycle;
	}
	public String getDimsTp() {
		return dimsTp;
	}
	public void setDimsTp(String dimsTp) {
		this.dimsTp = dimsTp;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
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
	public String getCommandId() {
		return commandId;
	}
	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}
	public boolean isRoot() {
		return isRoot;
	}
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	
	
}
