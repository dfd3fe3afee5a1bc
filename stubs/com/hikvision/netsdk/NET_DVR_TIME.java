// Stand-in for the device network SDK time (not the real native/outside library): plain local date and time fields.
package com.hikvision.netsdk;

/** A local date and time; the month is 1-based. */
public class NET_DVR_TIME {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
