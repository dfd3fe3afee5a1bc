package com.videogo.openapi;

/**
 * Parameters of a media player: the play mode and the communicator that supplies the device and
 * camera data (an {@link EZMediaCommunicatorImpl} with its device and camera records set).
 */
public class EZMPParameter {

    /** 0 live view, 1 playback, 2 a stream opened without a decrypt key. */
    public int mPlayType;

    /**
     * Plain public field. Nothing here checks that it is set or of the expected implementation.
     */
    public EZMediaCommunicator mEZCommunicator;
}
