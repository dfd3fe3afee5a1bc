// Stand-in for the device network SDK live data callback (not the real native/outside library): receives a live stream's packets.
package com.hikvision.netsdk;

/** Called on the netsdk stand-in's delivery thread; dataType 1 is the header, anything else a body. */
public interface RealPlayCallBack {
    void fRealDataCallBack(int handle, int dataType, byte[] data, int len);
}
