// Stand-in for the device network SDK (not the real native/outside library): one LAN device account whose live and recorded streams come from the setting's stream file.
package com.hikvision.netsdk;

import com.hik.stub.FeederClient;
import com.hik.stub.StreamFile;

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
public class HCNetSDK extends FeederClient {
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

    private static final int PLAY_START = 1;
    private static final int PLAY_PAUSE = 3;
    private static final int PLAY_RESTART = 4;

    private final AtomicInteger nextId = new AtomicInteger(0);
    private final Set<Integer> users = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Slot> livePlays = new ConcurrentHashMap<Integer, Slot>();
    private final Map<Integer, Playback> playbacks = new ConcurrentHashMap<Integer, Playback>();

    private static final class Playback extends Slot {
        final StreamFile file;
        final long from;
        final long to;
        PlaybackCallBack cb;

        Playback(StreamFile file, long from, long to) {
            this.file = file;
            this.from = from;
            this.to = to;
        }
    }

    /** Logs in; the user id (>= 0) or -1 (error 7 no ip, 1 wrong account). */
    public int NET_DVR_Login_V30(String ip, int port, String user, String pwd, NET_DVR_DEVICEINFO_V30 info) {
        // Any non-empty ip is accepted without a connection attempt. The real SDK reaches the
        // device and fails with error 7 when it cannot connect.
        if (ip == null || ip.length() == 0) {
            return fail(NET_DVR_NETWORK_FAIL_CONNECT, -1);
        }
        String expectedUser = System.getProperty("camerasdk.device.user", "admin");
        String expectedPwd = System.getProperty("camerasdk.device.password", "admin12345");
        if (!expectedUser.equals(user) || !expectedPwd.equals(pwd)) {
            return fail(NET_DVR_PASSWORD_ERROR, -1);
        }
        // Here info is never written. The real SDK fills it with the device's details on a
        // successful login.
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
        StreamFile.Feeder feeder = new StreamFile.Feeder(file, new Sink() {
            @Override
            protected void data(int type, byte[] data, int len) {
                if (cb != null) {
                    cb.fRealDataCallBack(handle, type, data, len);
                }
            }
        });
        Slot live = new Slot();
        live.swap(feeder);
        livePlays.put(handle, live);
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
        return stop(livePlays.remove(handle), NET_DVR_ORDER_ERROR);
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
                if (p.feeder() == null) {
                    p.swap(new StreamFile.Feeder(p.file, sink(playHandle, p), p.from, p.to)
                            .start("HCNetSDK-playback-" + playHandle));
                }
            } else if (controlCode == PLAY_PAUSE || controlCode == PLAY_RESTART) {
                if (p.feeder() == null) {
                    return fail(NET_DVR_ORDER_ERROR, false);
                }
                return hold(p, NET_DVR_ORDER_ERROR, controlCode == PLAY_PAUSE);
            } else {
                return fail(NET_DVR_PARAMETER_ERROR, false);
            }
        }
        lastError = 0;
        return true;
    }

    /** Ends a playback. */
    public boolean NET_DVR_StopPlayBack(int playHandle) {
        return stop(playbacks.remove(playHandle), NET_DVR_ORDER_ERROR);
    }

    private static Sink sink(final int handle, final Playback p) {
        return new Sink() {
            @Override
            protected void data(int type, byte[] data, int len) {
                PlaybackCallBack cb;
                synchronized (p) {
                    cb = p.cb;
                }
                if (cb != null) {
                    cb.fPlayDataCallBack(handle, type, data, len);
                }
            }
        };
    }

    private static long millis(NET_DVR_TIME t) {
        return millis(t.dwYear, t.dwMonth, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
    }
}
