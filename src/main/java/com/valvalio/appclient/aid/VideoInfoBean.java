/*
 * Carries one promotional video entry between screens as a Parcelable made of four strings.
 */
package com.valvalio.appclient.aid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宣传视频：视频类型ID、类型名称、视频名称、播放地址。
 * Parcel order: videoTypeId, videoTypeName, videoName, videoUrl.
 */
public class VideoInfoBean implements Parcelable {

	private String videoTypeId;
	private String videoTypeName;
	private String videoName;
	private String videoUrl;

	public VideoInfoBean() {
	}

	/**
	 * Reads back in the order writeToParcel writes. All four fields are strings, so a mismatch
	 * would not throw but would, for example, put the URL into the name.
	 */
	public VideoInfoBean(Parcel in) {
		this.videoTypeId = in.readString();
		this.videoTypeName = in.readString();
		this.videoName = in.readString();
		this.videoUrl = in.readString();
	}

	public String getVideoTypeId() {
		return videoTypeId;
	}

	public void setVideoTypeId(String videoTypeId) {
		this.videoTypeId = videoTypeId;
	}

	public String getVideoTypeName() {
		return videoTypeName;
	}

	public void setVideoTypeName(String videoTypeName) {
		this.videoTypeName = videoTypeName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoTypeId);
		dest.writeString(videoTypeName);
		dest.writeString(videoName);
		dest.writeString(videoUrl);
	}

	/**
	 * Android finds this static field by name when it rebuilds these beans from a Parcel or a
	 * parcelable list.
	 */
	public final static Parcelable.Creator<VideoInfoBean> CREATOR = new Creator<VideoInfoBean>() {
		@Override
		public VideoInfoBean createFromParcel(Parcel in) {
			return new VideoInfoBean(in);
		}

		@Override
		public VideoInfoBean[] newArray(int size) {
			return new VideoInfoBean[size];
		}
	};
}
