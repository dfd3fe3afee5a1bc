package com.videogo.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Draws an advert picture, scaled to the whole surface, about every 100 ms until
 * {@link #requestExitAndWait()}.
 */
public class AdThread extends Thread {

    /** Pause between two draws, in ms. */
    public static final long DRAW_INTERVAL_MS = 100;

    private final SurfaceHolder mHolder;
    private final Bitmap mBitmap;
    /**
     * Filtering smooths the stretched bitmap. The destination is the whole canvas, so the
     * picture's aspect ratio is not kept.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The flag is volatile because requestExitAndWait sets it on another thread and the loop here
     * reads it.
     */
    private volatile boolean mExit;

    public AdThread(SurfaceHolder holder, Bitmap bitmap) {
        super("AdThread");
        mHolder = holder;
        mBitmap = bitmap;
    }

    @Override
    public void run() {
        while (!mExit) {
            drawOnce();
            try {
                Thread.sleep(DRAW_INTERVAL_MS);
            } catch (InterruptedException e) {
                // woken by requestExitAndWait: the loop checks the flag
            }
        }
    }

    private void drawOnce() {
        if (mHolder == null || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = mHolder.lockCanvas();
            if (canvas != null) {
                Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(mBitmap, null, dst, mPaint);
            }
        } catch (RuntimeException e) {
            // surface gone or bitmap recycled meanwhile: try again on the next round
        } finally {
            // Only a canvas that lockCanvas actually returned is unlocked.
            if (canvas != null) {
                try {
                    mHolder.unlockCanvasAndPost(canvas);
                } catch (RuntimeException e) {
                    // surface released while drawing
                }
            }
        }
    }

    /** Sets the exit flag and waits for the thread to end (returns at once if it never started). */
    public void requestExitAndWait() {
        mExit = true;
        // A thread joining itself would never return, so a call from run only sets the flag.
        if (Thread.currentThread() == this) {
            return;
        }
        // The interrupt cuts the 100 ms sleep short, so the loop ends after at most one more draw.
        interrupt();
        boolean interrupted = false;
        // join is retried until the thread has ended. An interrupt of the caller is remembered and
        // restored at the end.
        while (isAlive()) {
            try {
                join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
