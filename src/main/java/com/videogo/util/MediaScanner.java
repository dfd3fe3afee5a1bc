package com.videogo.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/** Tells the media library about a new picture or video (asynchronously). */
public class MediaScanner {

    private final Context mContext;

    public MediaScanner(Context context) {
        // The application context is kept so that a passed Activity is not held by the scan. When
        // it is null, the given context is used instead.
        Context app = context == null ? null : context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    /**
     * Scans path with the mime type of ext ("jpg", ".mp4", ...). Does nothing for a null path or
     * context; failures are only logged.
     */
    public void scanFile(String path, String ext) {
        if (path == null || mContext == null) {
            return;
        }
        try {
            MediaScannerConnection.scanFile(mContext, new String[] {path},
                    new String[] {mimeType(ext)}, null);
        } catch (RuntimeException e) {
            LogUtil.errorLog("MediaScanner", "scan " + path + " fail: " + e);
        }
    }

    /** Mime type of an extension, null when unknown (the scanner then guesses from the file). */
    static String mimeType(String ext) {
        if (ext == null) {
            return null;
        }
        // MimeTypeMap expects the extension without the dot and in lower case, so ".JPG" becomes
        // "jpg".
        String extension = ext.startsWith(".") ? ext.substring(1) : ext;
        extension = extension.toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime != null) {
            return mime;
        }
        // These fallbacks cover the capture and recording types in case the platform map does not
        // know them.
        if (extension.equals("jpg") || extension.equals("jpeg")) {
            return "image/jpeg";
        }
        if (extension.equals("mp4")) {
            return "video/mp4";
        }
        return null;
    }
}
