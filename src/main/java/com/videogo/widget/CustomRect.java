package com.videogo.widget;

import org.MediaPlayer.PlayM4.c;

/**
 * A view rectangle given by its left/top corner and its size, as the zoom callers pass it
 * (the original view and the current, zoomed view).
 */
public class CustomRect {

    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        mTop = top;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Moves region (a..b horizontally, c..d vertically) inside full, in place. A region that fits
     * keeps its size and is shifted in; a larger one is cut to full; an empty or inverted one gets
     * size 1. Afterwards full.a &lt;= a &lt; b &lt;= full.b and full.c &lt;= c &lt; d &lt;= full.d
     * (when full itself is not empty).
     */
    public static void judgeRect(c full, c region) {
        if (full == null || region == null) {
            return;
        }
        int[] x = clamp(region.a, region.b, full.a, full.b);
        region.a = x[0];
        region.b = x[1];
        int[] y = clamp(region.c, region.d, full.c, full.d);
        region.c = y[0];
        region.d = y[1];
    }

    private static int[] clamp(int lo, int hi, int min, int max) {
        // An empty or inverted range counts as size 1.
        int size = Math.max(1, hi - lo);
        // A range at least as wide as the bounds is cut to them, so size 500 within 0..400 gives
        // 0..400.
        if (size >= max - min) {
            return new int[] {min, max};
        }
        if (lo < min) {
            lo = min;
        } else if (lo + size > max) {
            // Otherwise the range is shifted in and keeps its size, so 350..450 within 0..400
            // gives 300..400.
            lo = max - size;
        }
        return new int[] {lo, lo + size};
    }
}
