// Stand-in for the CAS client SDK cloud replay request (not the real native/outside library): plain data.
package com.hik.CASClient;

/** A cloud replay request; times are "yyyyMMddTHHmmssZ" (local time). */
public class ST_CLOUDREPLAY_INFO {
    public int iFileType;
    public int iStreamType;
    public int iPlayType;
    public int iFrontType;
    public String szAuthorization;
    public String szFileID;
    public String szOffsetTime;
    public String szBeginTime;
    public String szEndTime;
    public String szCamera;
    public String szClientSession;
}
