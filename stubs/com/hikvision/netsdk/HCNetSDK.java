// Stand-in for the device network SDK (not the real native/outside library): one LAN device account whose live and recorded streams come from the setting's stream file.
package com.hikvision.netsdk;

import com.hik.stub.StreamFile;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device accepts the account in {@code camerasdk.device.user}/{@code camerasdk.device.password}
 * (defaults admin/admin12345).
 * Live play delivers header (type 1) and bodies (type 2) once; playback by time delivers over the
 * range after PlayBackControl_V40 code 1 (3 pauses, 4 resumes) and sends no end signal.
 * NET_DVR_GetLastError() gives the raw code of the last refused call (0 after a success).
 */
public class HCNetSDK {
    /** Raw error: wrong user name or password. */
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    /** Raw error: the stream file setting names no readable file. */
    public static final int NET_DVR_NO_STREAM = 2;
    /** Raw error: no device address. */
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    /** Raw error: unknown play handle or a call out of order. */
    public static final int NET_DVR_ORDER_ERROR = 12;
    /** Raw error: a missing or bad argument. */
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    /** Raw error: the user id is not logged in. */
    public static final int NET_DVR_USERNOTEXIST = 47;

    private static final int DATA_HEADER = 1;
    private static final int DATA_BODY = 2;
    private static final int PLAY_START = 1;
    private static final int PLAY_PAUSE = 3;
    private static final int PLAY_RESTART = 4;

    private final AtomicInteger nextId = new AtomicInteger(0);
    private final Set<Integer> users = ConcurrentHashMap.newKeySet();
    private final Map<Integer, StreamFile.Feeder> livePlays = new ConcurrentHashMap<Integer, StreamFile.Feeder>();
    private final Map<Integer, Playback> playbacks = new ConcurrentHashMap<Integer, Playback>();
    private volatile int lastError;

    private static final class Playback {
        final StreamFile file;
        final long from;
        final long to;
        PlaybackCallBack cb;
        StreamFile.Feeder feeder;

        Playback(StreamFile file, long from, long to) {
            this.file = file;
            this.from = from;
            this.to = to;
        }
    }

    /** Logs in; the user id (>= 0) or -1 (error 7 no ip, 1 wrong account). */
    public int NET_DVR_Login_V30(String ip, int port, String user, String pwd, NET_DVR_DEVICEINFO_V30 info) {
        if (ip == null || ip.length() == 0) {
            return fail(NET_DVR_NETWORK_FAIL_CONNECT, -1);
        }
        String expectedUser = System.getProperty("camerasdk.device.user", "admin");
        String expectedPwd = System.getProperty("camerasdk.device.password", "admin12345");
        if (!expectedUser.equals(user) || !expectedPwd.equals(pwd)) {
            return fail(NET_DVR_PASSWORD_ERROR, -1);
        }
        int id = nextId.getAndIncrement();
        users.add(id);
        lastError = 0;
        return id;
    }

    /** Logs out a user id. */
    public boolean NET_DVR_Logout_V30(int userId) {
        if (!users.remove(userId)) {
            return fail(NET_DVR_USERNOTEXIST, false);
        }
        lastError = 0;
        return true;
    }

    /** Starts live play; the play handle or -1. A null callback plays without delivering. */
    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO info, final RealPlayCallBack cb, boolean blocked) {
        if (!users.contains(userId)) {
            return fail(NET_DVR_USERNOTEXIST, -1);
        }
        if (info == null) {
            return fail(NET_DVR_PARAMETER_ERROR, -1);
        }
        StreamFile file = StreamFile.open();
        if (file == null) {
            return fail(NET_DVR_NO_STREAM, -1);
        }
        final int handle = nextId.getAndIncrement();
        StreamFile.Feeder feeder = new StreamFile.Feeder(file, new StreamFile.Sink() {
            @Override
            public void onPacket(int kind, byte[] data, int len) {
                if (cb != null && kind != StreamFile.KIND_END) {
                    cb.fRealDataCallBack(handle, kind == StreamFile.KIND_HEADER ? DATA_HEADER : DATA_BODY, data, len);
                }
            }
        });
        livePlays.put(handle, feeder);
        feeder.start("HCNetSDK-live-" + handle);
        lastError = 0;
        return handle;
    }

    /** Raw code of the last refused call. */
    public int NET_DVR_GetLastError() {
        return lastError;
    }

    /** Accepts log level 0-3 (the stand-in writes no log file). */
    public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDel) {
        if (level < 0 || level > 3) {
            return fail(NET_DVR_PARAMETER_ERROR, false);
        }
        lastError = 0;
        return true;
    }

    /** Ends a live play. */
    public boolean NET_DVR_StopRealPlay(int handle) {
        StreamFile.Feeder f = livePlays.remove(handle);
        if (f == null) {
            return fail(NET_DVR_ORDER_ERROR, false);
        }
        f.stop();
        lastError = 0;
        return true;
    }

    /** Opens playback of [start, stop] (local time); the play handle or -1. Delivery starts with control 1. */
    public int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
        if (!users.contains(userId)) {
            return fail(NET_DVR_USERNOTEXIST, -1);
        }
        if (start == null || stop == null || millis(stop) < millis(start)) {
            return fail(NET_DVR_PARAMETER_ERROR, -1);
        }
        StreamFile file = StreamFile.open();
        if (file == null) {
            return fail(NET_DVR_NO_STREAM, -1);
        }
        int handle = nextId.getAndIncrement();
        playbacks.put(handle, new Playback(file, millis(start), millis(stop)));
        lastError = 0;
        return handle;
    }

    /** Sets where a playback delivers. */
    public boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack cb) {
        Playback p = playbacks.get(playHandle);
        if (p == null) {
            return fail(NET_DVR_ORDER_ERROR, false);
        }
        synchronized (p) {
            p.cb = cb;
        }
        lastError = 0;
        return true;
    }

    /** Controls a playback: 1 starts delivery (again: no change), 3 pauses, 4 resumes. */
    public boolean NET_DVR_PlayBackControl_V40(int playHandle, int controlCode, Object in, int inLen, Object out) {
        final Playback p = playbacks.get(playHandle);
        if (p == null) {
            return fail(NET_DVR_ORDER_ERROR, false);
        }
        synchronized (p) {
            if (controlCode == PLAY_START) {
                if (p.feeder == null) {
                    p.feeder = new StreamFile.Feeder(p.file, sink(playHandle, p), p.from, p.to)
                            .start("HCNetSDK-playback-" + playHandle);
                }
            } else if (controlCode == PLAY_PAUSE || controlCode == PLAY_RESTART) {
                if (p.feeder == null) {
                    return fail(NET_DVR_ORDER_ERROR, false);
                }
                if (controlCode == PLAY_PAUSE) {
                    p.feeder.pause();
                } else {
                    p.feeder.resume();
                }
            } else {
                return fail(NET_DVR_PARAMETER_ERROR, false);
            }
        }
        lastError = 0;
        return true;
    }

    /** Ends a playback. */
    public boolean NET_DVR_StopPlayBack(int playHandle) {
        Playback p = playbacks.remove(playHandle);
        if (p == null) {
            return fail(NET_DVR_ORDER_ERROR, false);
        }
        StreamFile.Feeder f;
        synchronized (p) {
            f = p.feeder;
        }
        if (f != null) {
            f.stop();
        }
        lastError = 0;
        return true;
    }

    private static StreamFile.Sink sink(final int handle, final Playback p) {
        return new StreamFile.Sink() {
            @Override
            public void onPacket(int kind, byte[] data, int len) {
                PlaybackCallBack cb;
                synchronized (p) {
                    cb = p.cb;
                }
                if (cb != null && kind != StreamFile.KIND_END) {
                    cb.fPlayDataCallBack(handle, kind == StreamFile.KIND_HEADER ? DATA_HEADER : DATA_BODY, data, len);
                }
            }
        };
    }

    private static long millis(NET_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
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
