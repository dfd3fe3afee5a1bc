// Stand-in for the device network SDK live request (not the real native/outside library): plain data.
package com.hikvision.netsdk;

/** Which channel to play and how (link mode 0 main stream, 0x80000000 sub stream). */
public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;
    public String sMultiCastIP;
}
