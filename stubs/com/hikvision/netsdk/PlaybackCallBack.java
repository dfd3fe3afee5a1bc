// Stand-in for the device network SDK playback data callback (not the real native/outside library): receives a recording's packets.
package com.hikvision.netsdk;

/** Called on the netsdk stand-in's delivery thread; dataType 1 is the header, anything else a body. */
public interface PlaybackCallBack {
    void fPlayDataCallBack(int playHandle, int dataType, byte[] data, int len);
}
