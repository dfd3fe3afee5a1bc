// Stand-in for the device network SDK device facts (not the real native/outside library): the login's out-parameter.
package com.hikvision.netsdk;

/** What a login reports about the device; the stand-in device reports nothing. */
public class NET_DVR_DEVICEINFO_V30 {
}
