// Stand-in for the stream client SDK callback (not the real native/outside library): receives a VTDU stream's signalling and data.
package com.hik.streamclient;

/** Called on the StreamClient stand-in's delivery thread. */
public interface StreamClientCallback {
    /** Result of the stream request: 0 OK, otherwise an error. */
    void onFnGetSignalProccessResult(int sdkHandle, int clientId, int result);

    /** Data of a session: dataType 1 header, anything else body. */
    void onFnPopRecvData(int sdkHandle, int sessionId, int dataType, byte[] data, int len);
}
