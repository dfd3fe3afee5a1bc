// Stand-in for the stream converter's callback holder (not the real native/outside library): converted output in callback mode.
package com.hik.streamconvert;

/** Callbacks of {@link StreamConvert}. */
public class StreamConvertCB {
    /** Receives the converter's output when it was started without a target file. */
    public interface OutputDataCB {
        /**
         * One piece of output, in order: first the stream header, then each input packet.
         * {@code data} is a copy the receiver may keep; {@code len} equals {@code data.length}.
         */
        void onOutputData(byte[] data, int len);
    }
}
