// Stand-in for the CAS client SDK fill-light record (not the real native/outside library): plain data.
package com.hik.CASClient;

/** Fill light value of one channel. */
public class ST_CHAN_GLINTLIGHT_INFO {
    public int iChannelIndex;
    public int iLightValue;
    public String szRes;
}
