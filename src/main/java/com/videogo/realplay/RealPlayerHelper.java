package com.videogo.realplay;

/**
 * Holder of the live view stage, shared by RealPlayerManager and EZDemoRealPlayer (which store
 * one; STOP_STAGE is the initial value).
 */
public class RealPlayerHelper {

    /** Stage of a live view: stopped, start requested, playing. */
    public enum PlayStage {
        /**
         * STOP_STAGE is listed first, so values()[0] is the initial stage.
         */
        STOP_STAGE, START_STAGE, PLAY_STAGE
    }
}
