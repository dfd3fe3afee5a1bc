// Stand-in for the device network SDK device facts (not the real native/outside library): plain data filled by login.
package com.hikvision.netsdk;

/** What a login reports about the device. */
public class NET_DVR_DEVICEINFO_V30 {
    public int byChanNum;
    public String sSerialNumber;
}
