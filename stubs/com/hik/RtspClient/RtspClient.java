// Stand-in for the RTSP client SDK (not the real native/outside library): engines that deliver the setting's stream file to their callback.
package com.hik.RtspClient;

import com.hik.stub.StreamFile;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTSP engines. startRtspProc delivers header (type 1) and bodies (type 2) once; playbackByTime
 * delivers over the range and then sends message 256. getLastError() gives the raw code of the last
 * refused call (0 after a success).
 */
public class RtspClient {
    /** Raw error: a missing or bad argument. */
    public static final int ERROR_PARAM = 1;
    /** Raw error: the stream file setting names no readable file. */
    public static final int ERROR_NO_STREAM = 2;
    /** Raw error: the engine index is unknown. */
    public static final int ERROR_ENGINE = 4;

    private static final int DATA_HEADER = 1;
    private static final int DATA_BODY = 2;
    private static final int MSG_RANGE_END = 256;

    private final AtomicInteger nextEngine = new AtomicInteger(1);
    private final Map<Integer, Engine> engines = new ConcurrentHashMap<Integer, Engine>();
    private volatile int lastError;

    private static final class Engine {
        final RtspClientCallback cb;
        final long created = System.currentTimeMillis();
        long requested;
        long answered;
        StreamFile.Feeder feeder;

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
        return hold(engine, true);
    }

    /** Continues the engine's delivery. */
    public boolean resume(int engine) {
        return hold(engine, false);
    }

    /** Ends the engine's delivery (the engine stays). */
    public boolean stopRtspProc(int engine) {
        Engine e = engines.get(engine);
        if (e == null) {
            return fail(ERROR_ENGINE, false);
        }
        swap(e, null);
        lastError = 0;
        return true;
    }

    /** Ends delivery and frees the engine; safe from inside the engine's callback. */
    public boolean releaseRtspClientEngineer(int engine) {
        Engine e = engines.remove(engine);
        if (e == null) {
            return fail(ERROR_ENGINE, false);
        }
        swap(e, null);
        lastError = 0;
        return true;
    }

    private boolean hold(int engine, boolean pause) {
        Engine e = engines.get(engine);
        if (e == null) {
            return fail(ERROR_ENGINE, false);
        }
        StreamFile.Feeder f;
        synchronized (e) {
            f = e.feeder;
        }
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
        StreamFile.Sink sink = new StreamFile.Sink() {
            @Override
            public void onPacket(int kind, byte[] data, int len) {
                if (kind == StreamFile.KIND_HEADER) {
                    e.cb.onDataCallBack(engine, DATA_HEADER, data, len, 0, 0, 0);
                } else if (kind == StreamFile.KIND_BODY) {
                    e.cb.onDataCallBack(engine, DATA_BODY, data, len, 0, 0, 0);
                } else if (range) {
                    e.cb.onMessageCallBack(engine, MSG_RANGE_END, 0, 0, 0);
                }
            }
        };
        StreamFile.Feeder f = range ? new StreamFile.Feeder(file, sink, from, to) : new StreamFile.Feeder(file, sink);
        swap(e, f);
        f.start("RtspClient-" + engine);
        lastError = 0;
        return true;
    }

    private static void swap(Engine e, StreamFile.Feeder next) {
        StreamFile.Feeder old;
        synchronized (e) {
            old = e.feeder;
            e.feeder = next;
        }
        if (old != null) {
            old.stop();
        }
    }

    private static long millis(ABS_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.getYear(), t.getMonth() - 1, t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
        return c.getTimeInMillis();
    }

    private boolean fail(int code, boolean value) {
        lastError = code;
        return value;
    }

    private int fail(int code, int value) {
        lastError = code;
        return value;
    }
}
