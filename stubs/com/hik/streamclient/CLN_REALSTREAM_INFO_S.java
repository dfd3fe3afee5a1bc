// Stand-in for the stream client SDK live stream request (not the real native/outside library): plain data.
package com.hik.streamclient;

/** What a live stream request names: device, channel, stream server and token. */
public class CLN_REALSTREAM_INFO_S {
    public int channelNumber;
    public int streamType;
    public int clnIspType;
    public int clnType;
    public int businessType;
    public int streamSrvPort;
    public String serial;
    public String streamSvrAddr;
    public String token;
}
