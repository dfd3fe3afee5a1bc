// Stand-in for the PPV client SDK data callback (not the real native/outside library): receives a P2P stream's packets.
package com.hik.ppvclient;

/** Called on the PPV stand-in's delivery thread; dataType 0 is the header, anything else a body. */
public interface AVDataCallBack {
    void onAVDataCallBack(int channel, int dataType, byte[] data, long dataSize, int frameRate,
                          byte[] tag, long tagSize, byte[] sysHead, long sysHeadSize);
}
