// Stand-in support (not the real native/outside library): what the CAS, RTSP and netsdk stand-ins share.
package com.hik.stub;

import java.util.Calendar;

/**
 * Base of the transport stand-ins that deliver the stream file: each keeps its own last error, and
 * each delivery (session, engine, playback) is a {@link Slot} holding its feeder.
 */
public abstract class FeederClient {
    /** Data type of a header packet. */
    public static final int DATA_HEADER = 1;
    /** Data type of a body packet. */
    public static final int DATA_BODY = 2;

    /** Raw code of the last refused call (0 after a success). */
    protected volatile int lastError;

    /** One delivery: the feeder it runs now, if any. */
    public static class Slot {
        private StreamFile.Feeder feeder;

        /** The running feeder, or null. */
        public synchronized StreamFile.Feeder feeder() {
            return feeder;
        }

        /** Hands delivery to {@code next} (null for none), stopping the old feeder. */
        public void swap(StreamFile.Feeder next) {
            StreamFile.Feeder old;
            synchronized (this) {
                old = feeder;
                feeder = next;
            }
            if (old != null) {
                old.stop();
            }
        }
    }

    /** Hands the header on as {@link #DATA_HEADER}, bodies as {@link #DATA_BODY}, and the end to {@link #end()}. */
    public abstract static class Sink implements StreamFile.Sink {
        @Override
        public final void onPacket(int kind, byte[] data, int len) {
            if (kind == StreamFile.KIND_HEADER) {
                data(DATA_HEADER, data, len);
            } else if (kind == StreamFile.KIND_BODY) {
                data(DATA_BODY, data, len);
            } else {
                end();
            }
        }

        /** One header or body packet, on the feeder's thread. */
        protected abstract void data(int type, byte[] data, int len);

        /** All packets were delivered; nothing by default. */
        protected void end() {
        }
    }

    /** Ends the slot's delivery; refused with {@code missing} when there is no slot. */
    protected boolean stop(Slot slot, int missing) {
        if (slot == null) {
            return fail(missing, false);
        }
        slot.swap(null);
        lastError = 0;
        return true;
    }

    /** Pauses or resumes the slot's delivery; refused with {@code missing} when there is no slot. */
    protected boolean hold(Slot slot, int missing, boolean pause) {
        if (slot == null) {
            return fail(missing, false);
        }
        StreamFile.Feeder f = slot.feeder();
        if (f != null) {
            if (pause) {
                f.pause();
            } else {
                f.resume();
            }
        }
        lastError = 0;
        return true;
    }

    /** Epoch ms of a local time, month 1 to 12. */
    protected static long millis(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    protected boolean fail(int code, boolean value) {
        lastError = code;
        return value;
    }

    protected int fail(int code, int value) {
        lastError = code;
        return value;
    }
}
