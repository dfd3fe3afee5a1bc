// Stand-in for the RTSP client SDK callback (not the real native/outside library): receives an engine's data and messages.
package com.hik.RtspClient;

/** Called on the RTSP stand-in's delivery thread. */
public interface RtspClientCallback {
    /** Data of an engine: dataType 1 header, anything else body. */
    void onDataCallBack(int engine, int dataType, byte[] data, int len, int p5, int p6, int p7);

    /** An engine message: 256 end of the playback range, 258 stream exception. */
    void onMessageCallBack(int engine, int msgType, int p3, int p4, int p5);
}
