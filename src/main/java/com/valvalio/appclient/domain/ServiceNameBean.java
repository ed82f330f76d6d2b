/*
 * Carries one service's descriptive strings as an Android Parcelable so instances can travel
 * inside Intents or Bundles. writeToParcel writes the eight fields as strings, the Parcel
 * constructor reads them back in the same order, and CREATOR is the hook Android uses to rebuild
 * instances or allocate arrays of them. The remaining members are plain getters and setters with
 * no checks.
 */
package com.valvalio.appclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：实体对象：用于保存业务信息
 */

public class ServiceNameBean implements Parcelable {

    private String serviceId;      /* 业务编码 */
    private String serviceName;    /* 业务名称 */
    private String guaranteeFlag;  /* 是否集团保障标志 */
    private String waringFlag;     /* 告警标志 */
    private String groupLevel;     /* 集团保障等级 */

    private String serviceAddr;
    private String area;
    private String servLevel;

    public ServiceNameBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later value into the wrong field.
     */
    public ServiceNameBean(Parcel in) {
        serviceId = in.readString();
        serviceName = in.readString();
        guaranteeFlag = in.readString();
        waringFlag = in.readString();
        groupLevel = in.readString();
        serviceAddr = in.readString();
        area = in.readString();
        servLevel = in.readString();
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getGuaranteeFlag() {
        return guaranteeFlag;
    }

    public void setGuaranteeFlag(String guaranteeFlag) {
        this.guaranteeFlag = guaranteeFlag;
    }

    public String getWaringFlag() {
        return waringFlag;
    }

    public void setWaringFlag(String waringFlag) {
        this.waringFlag = waringFlag;
    }

    public String getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(String groupLevel) {
        this.groupLevel = groupLevel;
    }

    public String getServiceAddr() {
        return serviceAddr;
    }

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getServLevel() {
        return servLevel;
    }

    public void setServLevel(String servLevel) {
        this.servLevel = servLevel;
    }

    /**
     * Android looks up this static field by the name CREATOR: createFromParcel unmarshals one bean
     * through the Parcel constructor, and newArray allocates a typed array of the requested size.
     */
    public static final Creator<ServiceNameBean> CREATOR = new Creator<ServiceNameBean>() {
        @Override
        public ServiceNameBean createFromParcel(Parcel in) {
            return new ServiceNameBean(in);
        }

        @Override
        public ServiceNameBean[] newArray(int size) {
            return new ServiceNameBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null for it, so unset fields survive
        // the round trip as null.
        dest.writeString(serviceId);
        dest.writeString(serviceName);
        dest.writeString(guaranteeFlag);
        dest.writeString(waringFlag);
        dest.writeString(groupLevel);
        dest.writeString(serviceAddr);
        dest.writeString(area);
        dest.writeString(servLevel);
    }
}
