package com.videogo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hik.stub.StreamFile;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

/** Shared test support: a stream file for the stand-ins and a Handler that records what it receives. */
public final class PlayHarness {

    private PlayHarness() {
    }

    /** Writes a stream file of the given picture size and packet count and points the stand-ins at it. */
    public static File useStream(File dir, int width, int height, int packets) throws IOException {
        // The name is fixed, so a second call in the same directory overwrites the stream file.
        File f = new File(dir, "stream.bin");
        StreamFile.write(f, width, height, packets, 40);
        System.setProperty(StreamFile.PROP_FILE, f.getAbsolutePath());
        System.setProperty(StreamFile.PROP_INTERVAL, "10");
        return f;
    }

    /** Polls until the condition holds; false when it still does not after boundMs. */
    public static boolean await(BooleanSupplier condition, long boundMs) throws InterruptedException {
        long end = System.currentTimeMillis() + boundMs;
        // The condition is checked before any wait. It can return true at once even with a zero
        // bound, and it returns false only after a check that fails past the end.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Waits until the byte count has grown by two more body packets; false when not after 5 s. */
    public static boolean awaitMoreData(LongSupplier flow) throws InterruptedException {
        long from = flow.getAsLong();
        // The start is read before waiting, and the count must exceed it by more than 2048 bytes.
        return await(() -> flow.getAsLong() > from + 2048, 5000);
    }

    /** Polls until the value holds still for 200 ms; false when it still changes after boundMs. */
    public static boolean awaitSteady(LongSupplier value, long boundMs) throws InterruptedException {
        long end = System.currentTimeMillis() + boundMs;
        long last = value.getAsLong();
        // Steady means two equal reads 200 ms apart. A value that changes less often than that can
        // look steady. A bound under 200 ms can still pass, because the loop starts before end;
        // only a bound of zero or less returns false at once.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            long now = value.getAsLong();
            if (now == last) {
                return true;
            }
            last = now;
        }
        return false;
    }

    /** A view rectangle for the zoom calls. */
    public static CustomRect rect(int left, int top, int width, int height) {
        CustomRect r = new CustomRect();
        r.setLeft(left);
        r.setTop(top);
        r.setWidth(width);
        r.setHeight(height);
        return r;
    }

    /** Records every message (what, arg1, arg2) that reaches the main looper. */
    public static final class Recorder extends Handler {
        public final List<int[]> messages = new ArrayList<int[]>();

        public Recorder() {
            // Messages posted to the main looper stay queued until the test idles it, so every
            // read below idles first.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(new int[] {msg.what, msg.arg1, msg.arg2});
        }

        /** Idles the main looper until a message with this code arrives; null after the timeout. */
        public int[] await(int what, long timeoutMs) throws InterruptedException {
            PlayHarness.await(() -> find(what, null) != null, timeoutMs);
            // The message is looked up again after the wait, so one that arrives just after the
            // bound is still returned.
            return find(what, null);
        }

        /** Idles the main looper and returns the first message with this code (and arg1, when given). */
        public int[] find(int what, Integer arg1) {
            shadowOf(Looper.getMainLooper()).idle();
            // Loops over a copy, so messages added while it runs cannot break the loop.
            for (int[] m : new ArrayList<int[]>(messages)) {
                // A null arg1 matches any arg1. The first match in arrival order wins.
                if (m[0] == what && (arg1 == null || m[1] == arg1)) {
                    return m;
                }
            }
            return null;
        }

        /** The codes seen so far, in order. */
        public List<Integer> codes() {
            shadowOf(Looper.getMainLooper()).idle();
            List<Integer> codes = new ArrayList<Integer>();
            for (int[] m : new ArrayList<int[]>(messages)) {
                codes.add(m[0]);
            }
            return codes;
        }
    }
}
