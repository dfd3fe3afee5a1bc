/*
 * Holds one push notice message as plain string fields with getters, setters and a toString. Each
 * annotated field is paired with the name in its @Serializable annotation, which differs from the
 * field name for msgSeq (msgId), sn (deviceSerial) and createDate (internalCreateDate).
 */
package com.videogo.openapi.bean;

import com.videogo.openapi.annotation.Serializable;

import java.util.Calendar;

public class EZPushNoticeMessage {

    @Serializable(name = "msgSeq")
    private String msgId;
    @Serializable(name = "appKey")
    private String appKey;
    @Serializable(name = "destination")
    private String destination;
    @Serializable(name = "msgType")
    private String msgType;
    @Serializable(name = "data")
    private String data;
    @Serializable(name = "sn")
    private String deviceSerial;
    /**
     * Has no annotation, so it is filled only through setCreateTime; nothing in this class derives
     * it from internalCreateDate.
     */
    private Calendar createTime;
    /**
     * Raw creation value paired with createDate, kept apart from the Calendar above.
     */
    @Serializable(name = "createDate")
    private long internalCreateDate;

    public String getAppKey() {
        return appKey;
    }

    public Calendar getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public String getDestination() {
        return destination;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public long getInternalCreateDate() {
        return internalCreateDate;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCreateTime(Calendar createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setInternalCreateDate(long internalCreateDate) {
        this.internalCreateDate = internalCreateDate;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        // Leaves out internalCreateDate and prints createTime through the Calendar's own toString.
        return "EZPushNoticeMessage{" +
                "msgId='" + msgId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", destination='" + destination + '\'' +
                ", msgType='" + msgType + '\'' +
                ", data='" + data + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
