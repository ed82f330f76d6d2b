/*
 * Carries a manager's ID and name between screens as a Parcelable.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户经理：ID和姓名，按managerID、managerName的顺序写入和读出Parcel。
 */
public class ManagerBean implements Parcelable {

	private String managerID;
	private String managerName;

	public ManagerBean() {
	}

	/**
	 * Reads the two strings in the order writeToParcel writes them; swapping either side would
	 * swap the ID and the name.
	 */
	public ManagerBean(Parcel in) {
		this.managerID = in.readString();
		this.managerName = in.readString();
	}

	public String getManagerID() {
		return managerID;
	}

	public void setManagerID(String managerID) {
		this.managerID = managerID;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(managerID);
		dest.writeString(managerName);
	}

	/**
	 * Android finds this static field by name when it rebuilds ManagerBean objects from a Parcel.
	 */
	public final static Parcelable.Creator<ManagerBean> CREATOR = new Creator<ManagerBean>() {
		@Override
		public ManagerBean createFromParcel(Parcel in) {
			return new ManagerBean(in);
		}

		@Override
		public ManagerBean[] newArray(int size) {
			return new ManagerBean[size];
		}
	};
}
