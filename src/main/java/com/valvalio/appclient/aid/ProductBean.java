/*
 * Carries one product-list row between screens as a Parcelable made of three strings.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品列表的一行：产品数量、产品规格ID、产品类型（数量和类型是带标签的显示文字）。
 * Parcel order: prodNum, prodSpecId, prodTypeId.
 */
public class ProductBean implements Parcelable {

	private String prodNum;
	private String prodSpecId;
	private String prodTypeId;

	public ProductBean() {
	}

	/**
	 * Must read in the same order writeToParcel writes. All three fields are strings, so a
	 * mismatch would not throw but would quietly move values between fields.
	 */
	public ProductBean(Parcel in) {
		this.prodNum = in.readString();
		this.prodSpecId = in.readString();
		this.prodTypeId = in.readString();
	}

	public String getProdNum() {
		return prodNum;
	}

	public void setProdNum(String prodNum) {
		this.prodNum = prodNum;
	}

	public String getProdSpecId() {
		return prodSpecId;
	}

	public void setProdSpecId(String prodSpecId) {
		this.prodSpecId = prodSpecId;
	}

	public String getProdTypeId() {
		return prodTypeId;
	}

	public void setProdTypeId(String prodTypeId) {
		this.prodTypeId = prodTypeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(prodNum);
		dest.writeString(prodSpecId);
		dest.writeString(prodTypeId);
	}

	/**
	 * Android finds this static field by name when it rebuilds these beans, for example from a
	 * parcelable list.
	 */
	public final static Parcelable.Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
		@Override
		public ProductBean createFromParcel(Parcel in) {
			return new ProductBean(in);
		}

		@Override
		public ProductBean[] newArray(int size) {
			return new ProductBean[size];
		}
	};
}
