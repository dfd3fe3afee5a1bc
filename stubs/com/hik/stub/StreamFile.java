// Stand-in for the device stream source (not the real native/outside library): reads/writes the test stream file and feeds its packets.
package com.hik.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stream file of the stand-in devices: big-endian records (int32 length + bytes); record 0 is a 40-byte
 * "IMKH" header (width at 4, height at 8), later records are bodies starting with an int64 time offset (ms).
 */
public final class StreamFile {
    /** System property naming the stream file. */
    public static final String PROP_FILE = "camerasdk.stream.file";
    /** System property with the ms between delivered packets. */
    public static final String PROP_INTERVAL = "camerasdk.stream.interval";
    /** Length of a stream header. */
    public static final int HEADER_LENGTH = 40;

    private final byte[] header;
    private final List<byte[]> bodies;

    private StreamFile(byte[] header, List<byte[]> bodies) {
        this.header = header;
        this.bodies = Collections.unmodifiableList(bodies);
    }

    /** A 40-byte IMKH header for the given picture size. */
    public static byte[] header(int width, int height) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_LENGTH);
        b.put(new byte[] {'I', 'M', 'K', 'H'});
        b.putInt(width);
        b.putInt(height);
        return b.array();
    }

    /** Writes a header and {@code packets} bodies of ~1 KiB, {@code packetIntervalMs} apart. */
    public static void write(File f, int width, int height, int packets, int packetIntervalMs) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        try {
            byte[] h = header(width, height);
            out.writeInt(h.length);
            out.write(h);
            for (int i = 0; i < packets; i++) {
                byte[] body = new byte[8 + 1024];
                ByteBuffer b = ByteBuffer.wrap(body);
                b.putLong((long) i * packetIntervalMs);
                for (int k = 8; k < body.length; k++) {
                    body[k] = (byte) (i + k);
                }
                out.writeInt(body.length);
                out.write(body);
            }
        } finally {
            out.close();
        }
    }

    /** Reads the file named by {@link #PROP_FILE}; null when unset, missing, unreadable or malformed. */
    public static StreamFile open() {
        String path = System.getProperty(PROP_FILE);
        if (path == null || path.length() == 0) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile() || !f.canRead()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
            byte[] h = readRecord(in);
            if (h == null) {
                return null;
            }
            List<byte[]> list = new ArrayList<byte[]>();
            byte[] r;
            while ((r = readRecord(in)) != null) {
                list.add(r);
            }
            return new StreamFile(h, list);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    private static byte[] readRecord(DataInputStream in) throws IOException {
        int len;
        try {
            len = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (len < 0) {
            throw new IOException("bad record length " + len);
        }
        byte[] r = new byte[len];
        in.readFully(r);
        return r;
    }

    /** Copy of the header record. */
    public byte[] getHeader() {
        return header.clone();
    }

    /** The body records (do not modify; copy before rewriting times). */
    public List<byte[]> getBodies() {
        return bodies;
    }

    /** Width from an IMKH header, 0 otherwise. */
    public static int width(byte[] header) {
        return isHeader(header) ? ByteBuffer.wrap(header, 4, 4).getInt() : 0;
    }

    /** Height from an IMKH header, 0 otherwise. */
    public static int height(byte[] header) {
        return isHeader(header) ? ByteBuffer.wrap(header, 8, 4).getInt() : 0;
    }

    private static boolean isHeader(byte[] h) {
        return h != null && h.length >= 12 && h[0] == 'I' && h[1] == 'M' && h[2] == 'K' && h[3] == 'H';
    }

    /** The int64 time in the first 8 bytes of a body, 0 when shorter than 8 bytes. */
    public static long time(byte[] body, int len) {
        if (body == null || len < 8 || body.length < 8) {
            return 0;
        }
        return ByteBuffer.wrap(body, 0, 8).getLong();
    }

    /** The packet interval setting (ms, default 20). */
    public static int interval() {
        try {
            return Math.max(0, Integer.parseInt(System.getProperty(PROP_INTERVAL, "20").trim()));
        } catch (NumberFormatException e) {
            return 20;
        }
    }

    /** What a {@link Feeder} delivers: {@code kind} is KIND_HEADER, KIND_BODY or KIND_END (data null, len 0). */
    public interface Sink {
        /** One packet (or the end); called on the feeder's thread. */
        void onPacket(int kind, byte[] data, int len);
    }

    /** The header packet, delivered unchanged. */
    public static final int KIND_HEADER = 1;
    /** A body packet, first 8 bytes rewritten to an absolute epoch-ms time. */
    public static final int KIND_BODY = 2;
    /** All packets were delivered (not sent after {@link Feeder#stop()}). */
    public static final int KIND_END = 3;

    /**
     * Daemon thread delivering the header, then the bodies {@code interval} ms apart, then {@code onEnd}.
     * Live mode: body time = delivery start + offset. Range mode: range start + offset scaled so the last
     * body lands on the range stop.
     */
    public static final class Feeder {
        private final StreamFile file;
        private final Sink sink;
        private final int interval;
        private final boolean range;
        private final long rangeStart;
        private final long rangeStop;
        private final Object lock = new Object();
        private boolean stopped;
        private boolean paused;
        private Thread thread;

        /** Live feeder. */
        public Feeder(StreamFile file, Sink sink) {
            this(file, sink, false, 0, 0);
        }

        /** Playback-range feeder (epoch ms). */
        public Feeder(StreamFile file, Sink sink, long rangeStartMs, long rangeStopMs) {
            this(file, sink, true, rangeStartMs, rangeStopMs);
        }

        private Feeder(StreamFile file, Sink sink, boolean range, long start, long stop) {
            this.file = file;
            this.sink = sink;
            this.interval = interval();
            this.range = range;
            this.rangeStart = start;
            this.rangeStop = Math.max(start, stop);
        }

        /** Starts delivery (once). */
        public Feeder start(String name) {
            synchronized (lock) {
                if (thread == null && !stopped) {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            feed();
                        }
                    }, name);
                    thread.setDaemon(true);
                    thread.start();
                }
            }
            return this;
        }

        /** Ends delivery; idempotent, safe from inside the callback. */
        public void stop() {
            synchronized (lock) {
                stopped = true;
                lock.notifyAll();
            }
        }

        /** Holds delivery until {@link #resume()}. */
        public void pause() {
            synchronized (lock) {
                paused = true;
            }
        }

        /** Continues a paused delivery. */
        public void resume() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

        /** True once stopped or finished. */
        public boolean isStopped() {
            synchronized (lock) {
                return stopped;
            }
        }

        /** True while paused. */
        public boolean isPaused() {
            synchronized (lock) {
                return paused;
            }
        }

        /** Waits (interruptibly) for the pause to end and {@code ms} to pass; false when stopped. */
        private boolean waitTurn(long ms) {
            synchronized (lock) {
                long end = System.currentTimeMillis() + ms;
                try {
                    while (!stopped) {
                        long left = end - System.currentTimeMillis();
                        if (paused) {
                            lock.wait();
                            end = System.currentTimeMillis() + Math.max(0, left);
                        } else if (left > 0) {
                            lock.wait(left);
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    stopped = true;
                }
                return !stopped;
            }
        }

        private void feed() {
            if (!waitTurn(0)) {
                return;
            }
            byte[] h = file.getHeader();
            sink.onPacket(KIND_HEADER, h, h.length);
            List<byte[]> bodies = file.getBodies();
            long firstOff = bodies.isEmpty() ? 0 : time(bodies.get(0), bodies.get(0).length);
            long lastOff = bodies.isEmpty() ? 0 : time(bodies.get(bodies.size() - 1), bodies.get(bodies.size() - 1).length);
            long span = lastOff - firstOff;
            long started = System.currentTimeMillis();
            for (byte[] src : bodies) {
                if (!waitTurn(interval)) {
                    return;
                }
                byte[] b = src.clone();
                if (b.length >= 8) {
                    long off = time(b, b.length);
                    long t;
                    if (range) {
                        t = span <= 0 ? rangeStop
                                : rangeStart + Math.round((double) (off - firstOff) * (rangeStop - rangeStart) / span);
                    } else {
                        t = started + off;
                    }
                    ByteBuffer.wrap(b, 0, 8).putLong(t);
                }
                sink.onPacket(KIND_BODY, b, b.length);
            }
            if (!waitTurn(0)) {
                return;
            }
            synchronized (lock) {
                stopped = true;
            }
            sink.onPacket(KIND_END, null, 0);
        }
    }
}
