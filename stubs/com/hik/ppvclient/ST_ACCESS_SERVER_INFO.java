// Stand-in for the PPV client SDK access server record (not the real native/outside library): plain data.
package com.hik.ppvclient;

/** Access server address and the device account used through it. */
public class ST_ACCESS_SERVER_INFO {
    public String szAcessServerIP;
    public short nAcessServerPort;
    public String szUserName;
    public String szUserPwd;
}
