/*
 * Carries a contact's name, mobile number and office number between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the three strings in the same order,
 * name then mobile then office, and CREATOR hands unparcelling to that constructor.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkManMessageBean implements Parcelable{

	private String contactName;
	private String mobilePhn;
	private String officePhn;
	
	
	
	public LinkManMessageBean() {
	}
	/**
	 * Null strings come back as null, since Parcel.writeString marks them and readString returns
	 * null.
	 */
	public LinkManMessageBean(Parcel in) {
		this.contactName = in.readString();  
		this.mobilePhn = in.readString();
		this.officePhn = in.readString();
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getMobilePhn() {
		return mobilePhn;
	}
	public void setMobilePhn(String mobilePhn) {
		this.mobilePhn = mobilePhn;
	}
	public String getOfficePhn() {
		return officePhn;
	}
	public void setOfficePhn(String officePhn) {
		this.officePhn = officePhn;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactName);
		dest.writeString(mobilePhn);
		dest.writeString(officePhn);
	}

	/**
	 * Android looks this field up by name when a parcel holding this type is read.
	 */
	public final static Parcelable.Creator<LinkManMessageBean> CREATOR = new Creator<LinkManMessageBean>() { 
        @Override
        public LinkManMessageBean createFromParcel(Parcel in) {
        	return new LinkManMessageBean(in);
        }

		@Override
		public LinkManMessageBean[] newArray(int size) {
			return new LinkManMessageBean[size];
		}

	};
}
