/*
 * Pairs the accNbr and servName strings and passes them between Android components as a
 * Parcelable. The Parcel constructor reads accNbr then servName, the same order writeToParcel
 * writes them, and CREATOR hands unparcelling to that constructor.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductDetailNameBean implements Parcelable{

	private String accNbr;
	private String servName;
	
	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}

	public String getServName() {
		return servName;
	}

	public void setServName(String servName) {
		this.servName = servName;
	}

	/**
	 * Leaves both fields null until the setters run.
	 */
	public ProductDetailNameBean() {
	}

	public ProductDetailNameBean(Parcel in) {
		this.accNbr = in.readString();
		this.servName = in.readString();
	}

	public final static Parcelable.Creator<ProductDetailNameBean> CREATOR = new Creator<ProductDetailNameBean>() { 
        @Override
        public ProductDetailNameBean createFromParcel(Parcel in) {
        	return new ProductDetailNameBean(in);
        }

		@Override
		public ProductDetailNameBean[] newArray(int size) {
			return new ProductDetailNameBean[size];
		}

	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accNbr);
		dest.writeString(servName);
	}

}
