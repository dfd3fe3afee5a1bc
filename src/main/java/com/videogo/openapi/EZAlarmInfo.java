/*
 * Holds one alarm message as plain fields that can be filled three ways: through the setters, by
 * copy from an AlarmLogInfo, or by CREATOR from a Parcel written by writeToParcel. Each field
 * carries a @Serializable annotation with a key name, mostly the same as the field name. The
 * Parcel path has a strict rule: writeToParcel and createFromParcel must list the fields in one
 * identical order. That order differs from the declaration order, so a field added or moved in one
 * method must be mirrored in the other.
 */
package com.videogo.openapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.alarm.AlarmLogInfo;
import com.videogo.openapi.annotation.Serializable;

/**
 * @ClassName: EZAlarmInfo
 * @Description:报警消息
 */
public class EZAlarmInfo implements Parcelable {
    @Serializable(name = "alarmId")
    private String alarmId;

    @Serializable(name = "alarmName")
    private String alarmName;

    @Serializable(name = "channelNo")
    private int channelNo = 0;//获取事件通道号

    @Serializable(name = "alarmType")
    private int alarmType = 0;//获取事件类型

    @Serializable(name = "alarmPicUrl")
    private String alarmPicUrl = "";//获取事件抓拍图片url

    /**
     * Annotated with the key isChecked, although the field and its accessors say isRead; it is an
     * int that defaults to 0, and copy and the Parcel carry it unchanged.
     */
    @Serializable(name = "isChecked")
    private int isRead = 0;//是否已查看

    @Serializable(name = "alarmStart")
    private String alarmStartTime = "";//获取事件时间

    /**
     * Annotated with the key isEncrypt; in a Parcel this flag travels as a single byte.
     */
    @Serializable(name = "isEncrypt")
    private boolean alarmEncryption = false;//获得报警消息的加密标记

    @Serializable(name = "")
    private String checkSum;

    @Serializable(name = "preTime")
    private int preTime;

    @Serializable(name = "delayTime")
    private int delayTime;

    @Serializable(name = "deviceSerial")
    private String deviceSerial;

    @Serializable(name = "")
    private String deviceName;

    @Serializable(name = "customerType")
    private String customerType;

    @Serializable(name = "customerInfo")
    private String customerInfo;

    /**
     * Leaves alarmPicUrl and alarmStartTime as empty strings, every int at 0, the flag false and
     * the other Strings null. createFromParcel starts from this constructor and then overwrites
     * all fifteen fields.
     */
    public EZAlarmInfo() {

    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmPicUrl() {
        return alarmPicUrl;
    }

    public void setAlarmPicUrl(String alarmPicUrl) {
        this.alarmPicUrl = alarmPicUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAlarmStartTime() {
        return alarmStartTime;
    }

    public void setAlarmStartTime(String alarmStartTime) {
        this.alarmStartTime = alarmStartTime;
    }

    public boolean getAlarmEncryption() {
        return alarmEncryption;
    }

    public void setAlarmIsEncyption(boolean alarmEncryption) {
        this.alarmEncryption = alarmEncryption;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getPreTime() {
        return preTime;
    }

    public void setPreTime(int preTime) {
        this.preTime = preTime;
    }

    /**
     * Overwrites every one of the fifteen fields with the matching AlarmLogInfo getter, so nothing
     * set earlier through setters survives. A null logInfo throws NullPointerException at the
     * first read, and null Strings from the getters are stored as null.
     */
    public void copy(AlarmLogInfo logInfo) {
        alarmId = logInfo.getAlarmId();
        alarmName = logInfo.getAlarmName();
        channelNo = logInfo.getChannelNo();
        alarmType = logInfo.getAlarmType();
        alarmPicUrl = logInfo.getAlarmPicUrl();
        isRead = logInfo.getIsRead();
        alarmStartTime = logInfo.getAlarmStartTime();
        alarmEncryption = logInfo.getAlarmEncryption();
        checkSum = logInfo.getCheckSum();
        preTime = logInfo.getPreTime();
        delayTime = logInfo.getDelayTime();
        deviceSerial = logInfo.getDeviceSerial();
        deviceName = logInfo.getDeviceName();
        customerType = logInfo.getCustomerType();
        customerInfo = logInfo.getCustomerInfo();
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    @Override
    public String toString() {
        // Null Strings print inside the quotes, for example alarmId='null', so an empty value and
        // a missing one look different here.
        return "EZAlarmInfo{" +
                "alarmId='" + alarmId + '\'' +
                ", alarmName='" + alarmName + '\'' +
                ", channelNo=" + channelNo +
                ", alarmType=" + alarmType +
                ", alarmPicUrl='" + alarmPicUrl + '\'' +
                ", isRead=" + isRead +
                ", alarmStartTime='" + alarmStartTime + '\'' +
                ", isEncryption=" + alarmEncryption +
                ", checkSum='" + checkSum + '\'' +
                ", delayTime=" + delayTime +
                ", preTime=" + preTime +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", customerType='" + customerType + '\'' +
                ", customerInfo='" + customerInfo + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that no file descriptors are written into the Parcel, which fits
        // because only strings, ints and one byte go in.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so the Strings that default to
        // null need no separate marker.
        dest.writeString(alarmId);
        dest.writeString(alarmName);
        dest.writeInt(channelNo);
        dest.writeInt(alarmType);
        dest.writeString(alarmPicUrl);
        dest.writeInt(isRead);
        dest.writeString(alarmStartTime);
        // The boolean becomes byte 1 or 0; createFromParcel maps only 1 to true, so any other byte
        // reads back as false.
        dest.writeByte((byte) (alarmEncryption ? 1 : 0));
        dest.writeString(checkSum);
        // Here delayTime comes before preTime, and the customer fields come before the device
        // fields, unlike the declaration order. createFromParcel repeats exactly this sequence;
        // any mismatch would shift every later read onto the wrong bytes.
        dest.writeInt(delayTime);
        dest.writeInt(preTime);
        dest.writeString(customerInfo);
        dest.writeString(customerType);
        dest.writeString(deviceSerial);
        dest.writeString(deviceName);
    }

    public static final Parcelable.Creator<EZAlarmInfo> CREATOR = new Parcelable.Creator<EZAlarmInfo>() {

        // Builds a new instance on each call, so each unparceled alarm is independent of the
        // others.
        public EZAlarmInfo createFromParcel(Parcel in) {
            // reads in the same order as writeToParcel
            EZAlarmInfo info = new EZAlarmInfo();
            info.alarmId = in.readString();
            info.alarmName = in.readString();
            info.channelNo = in.readInt();
            info.alarmType = in.readInt();
            info.alarmPicUrl = in.readString();
            info.isRead = in.readInt();
            info.alarmStartTime = in.readString();
            info.alarmEncryption = in.readByte() == 1;
            info.checkSum = in.readString();
            info.delayTime = in.readInt();
            info.preTime = in.readInt();
            info.customerInfo = in.readString();
            info.customerType = in.readString();
            info.deviceSerial = in.readString();
            info.deviceName = in.readString();
            return info;
        }

        public EZAlarmInfo[] newArray(int size) {
            // Creates an array of the requested size with every slot null, for use when a Parcel
            // reads an array of these objects.
            return new EZAlarmInfo[size];
        }
    };

}
