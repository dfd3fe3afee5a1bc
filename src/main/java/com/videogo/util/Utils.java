package com.videogo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.videogo.exception.InnerException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the players: saving a captured JPEG with its thumbnail, URL and address checks,
 * and the 14-digit time format of the platform.
 */
public final class Utils {

    /** Longest side of a capture thumbnail, in pixels. */
    public static final int THUMBNAIL_MAX_SIDE = 320;

    /**
     * This quality applies only to thumbnails. The full picture is written as the player's bytes,
     * unchanged.
     */
    private static final int THUMBNAIL_QUALITY = 80;

    /**
     * Writes a captured picture and its thumbnail.
     *
     * @param picPath   file receiving jpeg[0..jpegSize); null to write only the thumbnail
     * @param thumbPath file receiving a JPEG scaled down to at most {@link #THUMBNAIL_MAX_SIDE}
     *                  pixels on its longest side; when the picture cannot be decoded or
     *                  re-encoded the JPEG bytes themselves are written; null for no thumbnail
     * @param width     picture width reported by the player (used to choose the decode sample size)
     * @param height    picture height reported by the player
     * @param res       not used: the picture is stored as the player produced it
     * @param flag      not used (callers pass a rotation, quality or success type)
     * @throws InnerException when the data is missing or a file cannot be written
     */
    public static void saveCapturePictrue(String picPath, String thumbPath, byte[] jpeg,
            int jpegSize, int width, int height, Resources res, int flag) throws InnerException {
        if (jpeg == null || jpegSize <= 0 || jpegSize > jpeg.length) {
            throw new InnerException("capture jpeg data invalid, size " + jpegSize);
        }
        if (picPath != null) {
            // The picture is written before the thumbnail, so a thumbnail failure still leaves the
            // picture on disk.
            writeFile(picPath, jpeg, jpegSize);
        }
        if (thumbPath != null) {
            Bitmap thumb = decodeThumbnail(jpeg, jpegSize, width, height);
            boolean written = false;
            if (thumb != null) {
                OutputStream out = null;
                try {
                    out = new FileOutputStream(thumbPath);
                    written = thumb.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, out);
                } catch (IOException e) {
                    throw new InnerException("save thumbnail fail: " + e.getMessage());
                } finally {
                    closeQuietly(out);
                    // Recycling in finally frees the pixels even when opening the file or compress
                    // fails.
                    thumb.recycle();
                }
            }
            // When there is no bitmap or compress returns false, the full JPEG is written as the
            // thumbnail. After a normal return a thumbnail file therefore always exists.
            if (!written) {
                writeFile(thumbPath, jpeg, jpegSize);
            }
        }
    }

    private static Bitmap decodeThumbnail(byte[] jpeg, int jpegSize, int width, int height) {
        try {
            int longest = Math.max(width, height);
            if (longest <= 0) {
                // Without a reported size, the size is read from the JPEG header only, with no
                // pixels decoded.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpeg, 0, jpegSize, bounds);
                longest = Math.max(bounds.outWidth, bounds.outHeight);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // This picks the largest power of 2 that keeps the decoded longest side at or above
            // THUMBNAIL_MAX_SIDE. A side of 1920 gives 4 (480 px), 640 gives 2 (320 px), and 500
            // gives 1.
            while (longest / (opts.inSampleSize * 2) >= THUMBNAIL_MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpegSize, opts);
            if (decoded == null || decoded.getWidth() <= 0 || decoded.getHeight() <= 0) {
                return null;
            }
            int side = Math.max(decoded.getWidth(), decoded.getHeight());
            if (side <= THUMBNAIL_MAX_SIDE) {
                return decoded;
            }
            // This scales the longest side to exactly THUMBNAIL_MAX_SIDE and keeps the ratio, so
            // 480x270 becomes 320x180. Math.max keeps a very thin picture at least 1 pixel wide.
            int w = Math.max(1, decoded.getWidth() * THUMBNAIL_MAX_SIDE / side);
            int h = Math.max(1, decoded.getHeight() * THUMBNAIL_MAX_SIDE / side);
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
            // createScaledBitmap may return its input unchanged, and recycling it then would free
            // the result.
            if (scaled != decoded) {
                decoded.recycle();
            }
            return scaled;
        } catch (RuntimeException | OutOfMemoryError e) {
            LogUtil.warnLog("Utils", "thumbnail decode fail: " + e);
            return null;
        }
    }

    private static void writeFile(String path, byte[] data, int size) throws InnerException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data, 0, size);
        } catch (IOException e) {
            throw new InnerException("save picture fail: " + e.getMessage());
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                // A close failure is only logged and does not turn a finished write into an error.
                out.close();
            } catch (IOException e) {
                LogUtil.warnLog("Utils", "close fail: " + e.getMessage());
            }
        }
    }

    /**
     * Text of src after the first begin, up to the next end (or to the end of src when no end
     * follows). null when src or begin is null or begin is not found.
     * Example: getUrlValue("rtsp://h:554/x", "rtsp://", "/") is "h:554".
     */
    public static String getUrlValue(String src, String begin, String end) {
        if (src == null || begin == null) {
            return null;
        }
        int from = src.indexOf(begin);
        if (from < 0) {
            return null;
        }
        from += begin.length();
        // An empty end would match at from at once and give "", so it is treated as no end.
        int to = (end == null || end.isEmpty()) ? -1 : src.indexOf(end, from);
        return to < 0 ? src.substring(from) : src.substring(from, to);
    }

    /** True for a dotted IPv4 address: four decimal parts of 0-255. */
    public static boolean isIp(String str) {
        if (str == null) {
            return false;
        }
        // Limit -1 keeps trailing empty parts. "1.2.3.4." then gives 5 parts and fails, where the
        // default split would give 4 and pass.
        String[] parts = str.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // The length cap and the digit check come before parseInt, so it never overflows or
            // throws. Leading zeros such as "010" pass.
            if (part.isEmpty() || part.length() > 3 || !isNumeric(part)
                    || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** True for a non-empty string of ASCII digits only (no sign, no point). */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a local time written as yyyyMMddHHmmss (e.g. "20240131235959").
     *
     * @return the time, or null for null or malformed text
     */
    public static Calendar convert14Calender(String time) {
        if (time == null || time.length() != 14 || !isNumeric(time)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Non-lenient parsing rejects dates such as "20240231000000" instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(time);
            // Calendar.getInstance uses the default time zone, the same one the format parsed in,
            // so the fields read back as written.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
