// Stand-in for the CAS client SDK callback (not the real native/outside library): receives a session's data and messages.
package com.hik.CASClient;

/** Called on the CAS stand-in's delivery thread. */
public interface CASClientCallback {
    /** Data of a session: dataType 1 header, 2 body, 100 stream end, 200 file end. */
    void onDataCallBack(int sessionHandle, int userData, int dataType, byte[] data, int len);

    /** A session message (type 30 with error 101-103 is a link error). */
    void onMessageCallBack(int sessionHandle, int msgType, int msgCode, int errorCode, int r1, int r2);
}
