// Stand-in for the RTSP client SDK (not the real native/outside library): engines that deliver the setting's stream file to their callback.
package com.hik.RtspClient;

import com.hik.stub.FeederClient;
import com.hik.stub.StreamFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTSP engines. startRtspProc delivers header (type 1) and bodies (type 2) once; playbackByTime
 * delivers over the range and then sends message 256. getLastError() gives the raw code of the last
 * refused call (0 after a success).
 */
public class RtspClient extends FeederClient {
    /** Raw error: a missing or bad argument. */
    public static final int ERROR_PARAM = 1;
    /** Raw error: the stream file setting names no readable file. */
    public static final int ERROR_NO_STREAM = 2;
    /** Raw error: the engine index is unknown. */
    public static final int ERROR_ENGINE = 4;

    private static final int MSG_RANGE_END = 256;

    private final AtomicInteger nextEngine = new AtomicInteger(1);
    private final Map<Integer, Engine> engines = new ConcurrentHashMap<Integer, Engine>();

    private static final class Engine extends Slot {
        final RtspClientCallback cb;
        final long created = System.currentTimeMillis();
        long requested;
        long answered;

        Engine(RtspClientCallback cb) {
            this.cb = cb;
        }
    }

    /** Creates an engine reporting to {@code cb}; -1 when cb is null. */
    public int createRtspClientEngine(RtspClientCallback cb, int type) {
        if (cb == null) {
            return fail(ERROR_PARAM, -1);
        }
        int index = nextEngine.getAndIncrement();
        engines.put(index, new Engine(cb));
        lastError = 0;
        return index;
    }

    /** Raw code of the last refused call. */
    public int getLastError() {
        return lastError;
    }

    /** Starts live delivery for {@code url} (any non-empty URL). */
    public boolean startRtspProc(int engine, String url) {
        if (url == null || url.length() == 0) {
            return fail(ERROR_PARAM, false);
        }
        return deliver(engine, false, 0, 0);
    }

    /** Plays [start, stop] (local time) and sends message 256 at its end. */
    public boolean playbackByTime(int engine, String url, String user, String pwd, ABS_TIME start, ABS_TIME stop) {
        if (url == null || url.length() == 0 || start == null || stop == null) {
            return fail(ERROR_PARAM, false);
        }
        long from = millis(start);
        long to = millis(stop);
        if (to < from) {
            return fail(ERROR_PARAM, false);
        }
        return deliver(engine, true, from, to);
    }

    /**
     * The URL the server redirected the engine to: always null, the stand-in never redirects.
     * Like getTimes, it leaves getLastError() alone (callers read the error after these).
     */
    public String getRedirectUrl(int engine) {
        return null;
    }

    /** Fills out[0] engine creation, out[1] last request, out[2] its answer (epoch ms), zeros after. */
    public boolean getTimes(int engine, long[] out) {
        Engine e = engines.get(engine);
        if (e == null || out == null) {
            return false;
        }
        long[] times;
        synchronized (e) {
            times = new long[] {e.created, e.requested, e.answered};
        }
        for (int i = 0; i < out.length; i++) {
            out[i] = i < times.length ? times[i] : 0;
        }
        return true;
    }

    /** Holds the engine's delivery. */
    public boolean pause(int engine) {
        return hold(engines.get(engine), ERROR_ENGINE, true);
    }

    /** Continues the engine's delivery. */
    public boolean resume(int engine) {
        return hold(engines.get(engine), ERROR_ENGINE, false);
    }

    /** Ends the engine's delivery (the engine stays). */
    public boolean stopRtspProc(int engine) {
        return stop(engines.get(engine), ERROR_ENGINE);
    }

    /** Ends delivery and frees the engine; safe from inside the engine's callback. */
    public boolean releaseRtspClientEngineer(int engine) {
        return stop(engines.remove(engine), ERROR_ENGINE);
    }

    private boolean deliver(final int engine, final boolean range, long from, long to) {
        final Engine e = engines.get(engine);
        if (e == null) {
            return fail(ERROR_ENGINE, false);
        }
        long requested = System.currentTimeMillis();
        StreamFile file = StreamFile.open();
        synchronized (e) {
            e.requested = requested;
            e.answered = System.currentTimeMillis();
        }
        if (file == null) {
            return fail(ERROR_NO_STREAM, false);
        }
        Sink sink = new Sink() {
            @Override
            protected void data(int type, byte[] data, int len) {
                e.cb.onDataCallBack(engine, type, data, len, 0, 0, 0);
            }

            @Override
            protected void end() {
                if (range) {
                    e.cb.onMessageCallBack(engine, MSG_RANGE_END, 0, 0, 0);
                }
            }
        };
        StreamFile.Feeder f = range ? new StreamFile.Feeder(file, sink, from, to) : new StreamFile.Feeder(file, sink);
        e.swap(f);
        f.start("RtspClient-" + engine);
        lastError = 0;
        return true;
    }

    private static long millis(ABS_TIME t) {
        return millis(t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
    }
}
