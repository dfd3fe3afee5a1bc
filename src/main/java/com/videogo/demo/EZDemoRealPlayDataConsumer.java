package com.videogo.demo;

import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZPlayDataConsumer;

/**
 * Data consumer of EZDemoRealPlayer: decodes the demo RTSP stream on its own port the way
 * EZPlayDataConsumer does for live view. The demo stream has no device record, so its
 * parameters hold no communicator.
 */
public class EZDemoRealPlayDataConsumer extends EZPlayDataConsumer {

    public EZDemoRealPlayDataConsumer() {
        super();
        setMPParameters(new EZMPParameter());
    }
}
