package com.videogo.demo;

import com.videogo.device.DeviceInfoEx;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZPlayDataConsumer;

/**
 * Data consumer of EZDemoRealPlayer: decodes the demo RTSP stream on its own port the way
 * EZPlayDataConsumer does for live view. The demo stream has no device record, so its
 * parameters hold no communicator. The port it opens and the bytes it receives are its player's
 * too, so the player's capture, sound, OSD time, zoom and traffic counters act on this stream.
 */
public class EZDemoRealPlayDataConsumer extends EZPlayDataConsumer {

    /** The player that hands this consumer to its RTSP engine (set by setDataConsumer). */
    EZDemoRealPlayer mPlayer = null;

    public EZDemoRealPlayDataConsumer() {
        super();
        setMPParameters(new EZMPParameter());
    }

    @Override
    protected boolean openPlayer(byte[] header, int headerSize) {
        boolean bOk = super.openPlayer(header, headerSize);
        // mPlayer is read without a null check, so setDataConsumer must have set it before the
        // engine calls in. The port is copied whether or not the open succeeded.
        mPlayer.mPlayPort = mPlayPort;
        return bOk;
    }

    @Override
    protected void closePlayer() {
        super.closePlayer();
        // The player takes whatever port super.closePlayer left behind.
        mPlayer.mPlayPort = mPlayPort;
    }

    @Override
    public void onDataCallBack(int rtspEngineIndex, int iDataType, byte[] data,
                               int dataLen, int headerOffset, int headerAndBodyLen, int reason) {
        // dataLen is counted before super runs, for every callback and every data type.
        mPlayer.mStreamFlow += dataLen;
        super.onDataCallBack(rtspEngineIndex, iDataType, data, dataLen, headerOffset,
                headerAndBodyLen, reason);
    }

    /** The demo stream has no device record: a restart replays the player's URL. */
    @Override
    public void startPlayByRtspClient(DeviceInfoEx deviceInfoEx, int channelNo, int streamType) {
        mPlayer.restartRtspPlay();
    }
}
