// Stand-in for the CAS client SDK stream request (not the real native/outside library): plain data.
package com.hik.CASClient;

/** What a CAS start or playback start asks for. */
public class ST_STREAM_INFO {
    public String szDevSerial;
    /** Camera channel of the device. */
    public int iChannelNumber;
    /** 0 main stream, 1 sub stream. */
    public int iStreamType;
    /** CAS server the device is reached through. */
    public String szCasServerIP;
    public int iCasServerPort;
    /** Device operation code and key from getDevOperationCodeEx. */
    public String szOperationCode;
    public String szKey;
    /** True for the "back" (relayed) stream variant, play type 4. */
    public boolean bIsBack;
}
