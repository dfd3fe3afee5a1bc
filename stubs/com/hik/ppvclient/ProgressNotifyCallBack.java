// Stand-in for the PPV client SDK progress callback (not the real native/outside library): receives connection progress.
package com.hik.ppvclient;

/** Progress of a PPV connection or stream. */
public interface ProgressNotifyCallBack {
    void onProgressNotifyCallBack(int handle, int type, byte[] data);
}
