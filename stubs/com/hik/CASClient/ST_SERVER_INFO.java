// Stand-in for the CAS client SDK server address (not the real native/outside library): plain data.
package com.hik.CASClient;

/** Address of a CAS or cloud server. */
public class ST_SERVER_INFO {
    public String szServerIP;
    public int nServerPort;
}
