// Stand-in for the CAS client SDK (not the real native/outside library): sessions that deliver the setting's stream file to their callback.
package com.hik.CASClient;

import com.hik.stub.FeederClient;
import com.hik.stub.StreamFile;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CAS sessions. Live start delivers header (type 1) and bodies (type 2) once; playback by time and
 * cloud replay deliver over the requested range and then send type 100 (stream end) or 200 (file end).
 * getLastError() gives the raw code of the last refused call (0 after a success).
 */
public class CASClient extends FeederClient {
    /** Raw error: a missing or bad argument. */
    public static final int ERROR_PARAM = 1;
    /** Raw error: the stream file setting names no readable file. */
    public static final int ERROR_NO_STREAM = 2;
    /** Raw error: the session handle is unknown. */
    public static final int ERROR_SESSION = 4;

    private static final int DATA_STREAM_END = 100;
    private static final int DATA_FILE_END = 200;

    private final AtomicInteger nextHandle = new AtomicInteger(1);
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
    /** serial -> (channel -> light value). */
    private final ConcurrentHashMap<String, Map<Integer, Integer>> lights = new ConcurrentHashMap<String, Map<Integer, Integer>>();

    private static final class Session extends Slot {
        final CASClientCallback cb;

        Session(CASClientCallback cb) {
            this.cb = cb;
        }
    }

    /** Opens a session reporting to {@code cb}; -1 when cb is null. */
    public int createSession(CASClientCallback cb) {
        if (cb == null) {
            return fail(ERROR_PARAM, -1);
        }
        int h = nextHandle.getAndIncrement();
        sessions.put(h, new Session(cb));
        lastError = 0;
        return h;
    }

    /** Raw code of the last refused call. */
    public int getLastError() {
        return lastError;
    }

    /** Appends, per serial, the operation code and key CAS derives for it. */
    public boolean getDevOperationCodeEx(ST_SERVER_INFO server, String sessionId, String hardwareCode,
                                         String[] serials, int count, List<ST_DEV_INFO> out) {
        if (serials == null || out == null || count <= 0 || count > serials.length) {
            return fail(ERROR_PARAM, false);
        }
        for (int i = 0; i < count; i++) {
            if (serials[i] == null || serials[i].length() == 0) {
                return fail(ERROR_PARAM, false);
            }
        }
        for (int i = 0; i < count; i++) {
            ST_DEV_INFO info = new ST_DEV_INFO();
            info.szDevSerial = serials[i];
            info.szOperationCode = md5Hex("operation:" + serials[i]);
            info.szKey = md5Hex("key:" + serials[i]).substring(0, 6).toUpperCase();
            info.enEncryptType = 0;
            out.add(info);
        }
        lastError = 0;
        return true;
    }

    /** Starts live delivery of the stream file on the session. */
    public boolean start(int handle, ST_STREAM_INFO info, int mode) {
        if (info == null || isEmpty(info.szDevSerial)) {
            return fail(ERROR_PARAM, false);
        }
        return deliver(handle, false, 0, 0, -1);
    }

    /** Starts playback of [start, stop] ("yyyyMMddTHHmmssZ"), ending with data type 100. */
    public boolean playbackStart(int handle, ST_STREAM_INFO info, String start, String stop) {
        long[] range = range(start, stop);
        if (info == null || isEmpty(info.szDevSerial) || range == null) {
            return fail(ERROR_PARAM, false);
        }
        return deliver(handle, true, range[0], range[1], DATA_STREAM_END);
    }

    /** Starts a cloud replay of [szBeginTime, szEndTime], ending with data type 200 (file end). */
    public boolean cloudReplayStart(int handle, ST_SERVER_INFO server, ST_CLOUDREPLAY_INFO info) {
        long[] range = info == null ? null : range(info.szBeginTime, info.szEndTime);
        if (server == null || range == null) {
            return fail(ERROR_PARAM, false);
        }
        return deliver(handle, true, range[0], range[1], DATA_FILE_END);
    }

    /** Holds the session's delivery. */
    public boolean playbackPause(int handle) {
        return hold(sessions.get(handle), ERROR_SESSION, true);
    }

    /** Continues the session's delivery. */
    public boolean playbackResume(int handle) {
        return hold(sessions.get(handle), ERROR_SESSION, false);
    }

    /** Ends a playback delivery. */
    public boolean playbackStop(int handle) {
        return stop(handle);
    }

    /** Ends the session's delivery (the session stays open). */
    public boolean stop(int handle) {
        return stop(sessions.get(handle), ERROR_SESSION);
    }

    /** Ends delivery and closes the session. */
    public boolean destroySession(int handle) {
        return stop(sessions.remove(handle), ERROR_SESSION);
    }

    /** Appends the device's fill light per channel (channel 0 off when never set). */
    public boolean queryGlintLight(String sessionId, ST_SERVER_INFO server, ST_DEV_INFO dev,
                                   List<ST_CHAN_GLINTLIGHT_INFO> out, boolean encrypted) {
        if (dev == null || isEmpty(dev.szDevSerial) || out == null) {
            return fail(ERROR_PARAM, false);
        }
        Map<Integer, Integer> values = lights.get(dev.szDevSerial);
        Map<Integer, Integer> copy = new TreeMap<Integer, Integer>();
        if (values != null) {
            synchronized (values) {
                copy.putAll(values);
            }
        }
        if (copy.isEmpty()) {
            copy.put(0, 0);
        }
        for (Map.Entry<Integer, Integer> e : copy.entrySet()) {
            ST_CHAN_GLINTLIGHT_INFO info = new ST_CHAN_GLINTLIGHT_INFO();
            info.iChannelIndex = e.getKey();
            info.iLightValue = e.getValue();
            info.szRes = "";
            out.add(info);
        }
        lastError = 0;
        return true;
    }

    /** Keeps the first {@code count} channel light values for the device. */
    public boolean setGlintLight(String sessionId, ST_SERVER_INFO server, ST_DEV_INFO dev,
                                 ST_CHAN_GLINTLIGHT_INFO[] values, int count, boolean encrypted) {
        if (dev == null || isEmpty(dev.szDevSerial) || values == null || count <= 0 || count > values.length) {
            return fail(ERROR_PARAM, false);
        }
        for (int i = 0; i < count; i++) {
            if (values[i] == null) {
                return fail(ERROR_PARAM, false);
            }
        }
        lights.putIfAbsent(dev.szDevSerial, new TreeMap<Integer, Integer>());
        Map<Integer, Integer> stored = lights.get(dev.szDevSerial);
        synchronized (stored) {
            for (int i = 0; i < count; i++) {
                stored.put(values[i].iChannelIndex, values[i].iLightValue);
            }
        }
        lastError = 0;
        return true;
    }

    private boolean deliver(final int handle, boolean range, long from, long to, final int endType) {
        final Session s = sessions.get(handle);
        if (s == null) {
            return fail(ERROR_SESSION, false);
        }
        StreamFile file = StreamFile.open();
        if (file == null) {
            return fail(ERROR_NO_STREAM, false);
        }
        Sink sink = new Sink() {
            @Override
            protected void data(int type, byte[] data, int len) {
                s.cb.onDataCallBack(handle, 0, type, data, len);
            }

            @Override
            protected void end() {
                if (endType >= 0) {
                    s.cb.onDataCallBack(handle, 0, endType, new byte[0], 0);
                }
            }
        };
        StreamFile.Feeder f = range ? new StreamFile.Feeder(file, sink, from, to) : new StreamFile.Feeder(file, sink);
        s.swap(f);
        f.start("CASClient-" + handle);
        lastError = 0;
        return true;
    }

    /** Parses a "yyyyMMddTHHmmssZ" pair (local time); null when unparsable or reversed. */
    private static long[] range(String start, String stop) {
        if (start == null || stop == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setLenient(false);
        try {
            long from = format.parse(start).getTime();
            long to = format.parse(stop).getTime();
            return to < from ? null : new long[] {from, to};
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
