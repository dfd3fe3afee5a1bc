package com.videogo.alarm;

/**
 * One alarm as logged by the SDK: the same data as {@link com.videogo.openapi.EZAlarmInfo},
 * with a getter/setter per field of the same name, so EZAlarmInfo.copy(AlarmLogInfo) can copy it
 * field by field.
 */
public class AlarmLogInfo {

    /** Alarm id. */
    private String alarmId;
    /** Alarm name. */
    private String alarmName;
    /** Channel the alarm came from. */
    private int channelNo;
    /** Alarm (event) type. */
    private int alarmType;
    /** URL of the alarm picture. */
    private String alarmPicUrl = "";
    /** 1 when the alarm was checked, 0 otherwise. */
    private int isRead;
    /** Start time of the alarm, as the platform wrote it. */
    private String alarmStartTime = "";
    /** Whether the alarm picture is encrypted. */
    private boolean alarmEncryption;
    /** Checksum of the picture key. */
    private String checkSum;
    /** Recording time kept before the alarm. */
    private int preTime;
    /** Recording time kept after the alarm. */
    private int delayTime;
    /** Serial of the device. */
    private String deviceSerial;
    /** Name of the device. */
    private String deviceName;
    /** Customer type. */
    private String customerType;
    /** Customer info. */
    private String customerInfo;

    /**
     * The id is null until set, and no setter in this class checks its value.
     */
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

    /**
     * This starts as "" rather than null, like alarmStartTime. Passing null to the setter brings
     * null back.
     */
    public String getAlarmPicUrl() {
        return alarmPicUrl;
    }

    public void setAlarmPicUrl(String alarmPicUrl) {
        this.alarmPicUrl = alarmPicUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Any int is stored; only 1 and 0 have the meaning given on the field.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * The value is kept as the platform's text; no parsing or format check happens here.
     */
    public String getAlarmStartTime() {
        return alarmStartTime;
    }

    public void setAlarmStartTime(String alarmStartTime) {
        this.alarmStartTime = alarmStartTime;
    }

    /**
     * The getter is named get, not is, because the get/set pairs follow the field names and the
     * field-by-field copy relies on that.
     */
    public boolean getAlarmEncryption() {
        return alarmEncryption;
    }

    public void setAlarmEncryption(boolean alarmEncryption) {
        this.alarmEncryption = alarmEncryption;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public int getPreTime() {
        return preTime;
    }

    public void setPreTime(int preTime) {
        this.preTime = preTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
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
}
