/*
 * Wraps a copy of a string-keyed map so that one record can travel in an Intent or Bundle, either
 * through Parcel or through Java serialization. get is the only way to read fields back.
 */
package com.valvalio.appclient.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 可放入 Intent/Bundle 的一条记录（商机：NAME、STAR、X、Y 等字段）。
 * 值可为 String、Integer、Long、Double 等 Parcel 能写的类型。
 */
public class SerializableMap implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> map;

	public SerializableMap(Map<String, Object> map) {
		// The map is copied, so later changes to the caller's map don't reach this record; null
		// gives an empty record.
		this.map = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
	}

	/** 字段值，没有该字段时为 null */
	public Object get(String key) {
		return map.get(key);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(map);
	}

	public static final Parcelable.Creator<SerializableMap> CREATOR = new Parcelable.Creator<SerializableMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public SerializableMap createFromParcel(Parcel source) {
			// This class's loader lets readHashMap resolve the value classes written by writeMap;
			// the read map is then copied again by the constructor.
			HashMap<String, Object> m = source.readHashMap(SerializableMap.class.getClassLoader());
			return new SerializableMap(m);
		}

		@Override
		public SerializableMap[] newArray(int size) {
			return new SerializableMap[size];
		}
	};
}
