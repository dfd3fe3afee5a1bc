// Stand-in for the PlayM4 decoder/player (not the real native/outside library): ports, stream header size, display callback, JPEG capture, OSD time.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.hik.stub.StreamFile;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Player with up to {@link #MAX_PORTS} ports. Opening a port reads the picture size from the IMKH
 * header; every input packet of a playing port is "shown": its time becomes the OSD time and the
 * stored display callback is called with the picture size. Raw error codes come from {@link #d(int)}.
 */
public class Player {
    /** Number of ports. */
    public static final int MAX_PORTS = 32;
    /** Number of display regions (and windows) per port. */
    public static final int MAX_REGIONS = 4;
    /** Raw error: a parameter is invalid. */
    public static final int ERR_PARA = 1;
    /** Raw error: called in the wrong order (port not opened, not playing, nothing shown yet). */
    public static final int ERR_ORDER = 2;
    /** Raw error: no such port, or no free port. */
    public static final int ERR_PORT = 3;
    /** Raw error: the buffer is too small. */
    public static final int ERR_BUF_OVER = 4;
    /** Raw error: the picture could not be encoded. */
    public static final int ERR_ENCODE = 5;

    /** Frame type passed to the display callback. */
    private static final int FRAME_TYPE_VIDEO = 1;
    /** Colour of the captured picture. */
    private static final int PICTURE_COLOR = 0xFF808080;

    /** State of one allocated port. */
    private static final class Port {
        int width;
        int height;
        boolean open;
        boolean playing;
        boolean paused;
        boolean shown;
        long lastTime;
        int streamMode;
        int keyType;
        byte[] key;
        h display;
        final c[] regions = new c[MAX_REGIONS];
        final SurfaceHolder[] windows = new SurfaceHolder[MAX_REGIONS];
        int error;
    }

    private final Map<Integer, Port> ports = new HashMap<Integer, Port>();
    /** Port whose sound is on, -1 for none. */
    private int soundPort = -1;
    /** Last error of calls that named no allocated port. */
    private int lastError;

    public Player() {
    }

    /** Allocates the lowest free port; -1 when all are in use. */
    public synchronized int b() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (!ports.containsKey(i)) {
                ports.put(i, new Port());
                return i;
            }
        }
        lastError = ERR_PORT;
        return -1;
    }

    /** Frees a port. */
    public synchronized boolean a(int port) {
        Port p = ports.remove(port);
        if (p == null) {
            lastError = ERR_PORT;
            return false;
        }
        if (soundPort == port) {
            soundPort = -1;
        }
        return true;
    }

    /** Stops playing; the port stays allocated and open. */
    public synchronized boolean e(int port) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        p.paused = false;
        if (soundPort == port) {
            soundPort = -1;
        }
        return true;
    }

    /** Sets the stream mode (0 real time, 1 file/stream); before the stream is opened. */
    public synchronized boolean b(int port, int mode) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (mode != 0 && mode != 1) {
            return fail(p, ERR_PARA);
        }
        if (p.open) {
            return fail(p, ERR_ORDER);
        }
        p.streamMode = mode;
        return true;
    }

    /** Sets the secret key ({@code keyBits} bits of {@code key}). */
    public synchronized boolean a(int port, int keyType, byte[] key, int keyBits) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (key == null || keyBits <= 0 || keyBits > key.length * 8) {
            return fail(p, ERR_PARA);
        }
        p.keyType = keyType;
        p.key = key.clone();
        return true;
    }

    /** Opens the stream from its IMKH header; the picture size comes from the header. */
    public synchronized boolean a(int port, byte[] header, int len, int bufSize) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (p.open) {
            return fail(p, ERR_ORDER);
        }
        if (header == null || len <= 0 || bufSize <= 0) {
            return fail(p, ERR_PARA);
        }
        int w = StreamFile.width(header);
        int hgt = StreamFile.height(header);
        if (w <= 0 || hgt <= 0) {
            return fail(p, ERR_PARA);
        }
        p.width = w;
        p.height = hgt;
        p.open = true;
        return true;
    }

    /** Stores the display callback (null removes it). */
    public synchronized boolean a(int port, h callback) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.display = callback;
        return true;
    }

    /** Starts playing the opened stream on the holder (which may be null). */
    public synchronized boolean a(int port, SurfaceHolder holder) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        p.windows[0] = holder;
        p.playing = true;
        return true;
    }

    /**
     * Inputs one packet. A header packet updates the picture size; a body packet of a playing,
     * unpaused port becomes the shown frame: its time is the OSD time and the display callback gets it.
     */
    public boolean a(int port, byte[] data, int len) {
        h callback;
        int w;
        int hgt;
        long time;
        synchronized (this) {
            Port p = find(port);
            if (p == null) {
                return false;
            }
            if (!p.open) {
                return fail(p, ERR_ORDER);
            }
            if (data == null || len <= 0 || len > data.length) {
                return fail(p, ERR_PARA);
            }
            int headerWidth = StreamFile.width(data);
            if (headerWidth > 0 && StreamFile.height(data) > 0) {
                p.width = headerWidth;
                p.height = StreamFile.height(data);
                return true;
            }
            if (!p.playing || p.paused) {
                return true;
            }
            time = StreamFile.time(data, len);
            p.lastTime = time;
            p.shown = true;
            callback = p.display;
            w = p.width;
            hgt = p.height;
        }
        if (callback != null) {
            // This stub hands the raw input packet to the display callback without decoding it,
            // unlike PlayM4, whose display callback receives decoded picture data.
            callback.onDisplay(port, data, len, w, hgt, (int) (time % Integer.MAX_VALUE), FRAME_TYPE_VIDEO, 0);
        }
        return true;
    }

    /** Picture size of the opened stream. */
    public synchronized boolean a(int port, b width, b height) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (width == null || height == null) {
            return fail(p, ERR_PARA);
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        width.a = p.width;
        height.a = p.height;
        return true;
    }

    /**
     * Captures the shown picture as a JPEG (a plain picture of the stream's size) into
     * {@code buf[0..size)}; {@code jpegSize.a} gets the byte count.
     */
    public synchronized boolean b(int port, byte[] buf, int size, b jpegSize) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (buf == null || jpegSize == null || size <= 0) {
            return fail(p, ERR_PARA);
        }
        if (!p.shown) {
            return fail(p, ERR_ORDER);
        }
        // This stub encodes a plain grey picture of the stream's size, unlike PlayM4, which
        // captures the decoded frame being shown.
        byte[] jpeg = jpeg(p.width, p.height);
        if (jpeg == null) {
            return fail(p, ERR_ENCODE);
        }
        if (jpeg.length > Math.min(size, buf.length)) {
            return fail(p, ERR_BUF_OVER);
        }
        System.arraycopy(jpeg, 0, buf, 0, jpeg.length);
        jpegSize.a = jpeg.length;
        return true;
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            bitmap.eraseColor(PICTURE_COLOR);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) || out.size() == 0) {
                return null;
            }
            return out.toByteArray();
        } finally {
            bitmap.recycle();
        }
    }

    /** OSD time: the time of the last shown packet as local calendar fields (month 1-12). */
    public synchronized boolean a(int port, d time) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (time == null) {
            return fail(p, ERR_PARA);
        }
        if (!p.shown) {
            return fail(p, ERR_ORDER);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(p.lastTime);
        time.a = cal.get(Calendar.YEAR);
        time.b = cal.get(Calendar.MONTH) + 1;
        time.c = cal.get(Calendar.DAY_OF_MONTH);
        time.d = cal.get(Calendar.HOUR_OF_DAY);
        time.e = cal.get(Calendar.MINUTE);
        time.f = cal.get(Calendar.SECOND);
        return true;
    }

    /** Turns sound on for the port (sound plays on one port at a time). */
    public synchronized boolean f(int port) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        soundPort = port;
        return true;
    }

    /** Turns sound off. */
    public synchronized boolean d() {
        soundPort = -1;
        return true;
    }

    /** Pauses (1) or resumes (0) the display. */
    public synchronized boolean a(int port, int pause) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (pause != 0 && pause != 1) {
            return fail(p, ERR_PARA);
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        p.paused = pause == 1;
        return true;
    }

    /**
     * Display region: with {@code enable} != 0 shows {@code rect} (null = the whole picture) of the
     * picture in region {@code regionNo} on the holder; {@code enable} 0 clears the region.
     */
    public synchronized boolean a(int port, int regionNo, c rect, SurfaceHolder holder, int enable) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (regionNo < 0 || regionNo >= MAX_REGIONS) {
            return fail(p, ERR_PARA);
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        if (enable == 0 || rect == null) {
            p.regions[regionNo] = null;
        } else {
            if (rect.a < 0 || rect.c < 0 || rect.a >= rect.b || rect.c >= rect.d
                    || rect.b > p.width || rect.d > p.height) {
                return fail(p, ERR_PARA);
            }
            c copy = new c();
            copy.a = rect.a;
            copy.b = rect.b;
            copy.c = rect.c;
            copy.d = rect.d;
            p.regions[regionNo] = copy;
        }
        if (enable != 0) {
            p.windows[regionNo] = holder;
        }
        return true;
    }

    /** Video window: moves region {@code regionNo} to the holder. */
    public synchronized boolean a(int port, int regionNo, SurfaceHolder holder) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (regionNo < 0 || regionNo >= MAX_REGIONS) {
            return fail(p, ERR_PARA);
        }
        p.windows[regionNo] = holder;
        return true;
    }

    /** Last raw error of the port (or of the last call that named no allocated port). */
    public synchronized int d(int port) {
        Port p = ports.get(port);
        return p == null ? lastError : p.error;
    }

    private Port find(int port) {
        Port p = ports.get(port);
        if (p == null) {
            lastError = ERR_PORT;
        }
        return p;
    }

    private static boolean fail(Port p, int error) {
        p.error = error;
        return false;
    }
}
