package com.videogo.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the base paths (without extension) of captures and recordings:
 * {@code <root>/<serial>/<yyyyMMddHHmmssSSS>[_<id>]}, with the thumbnail beside it in
 * {@code <root>/<serial>/thumbnails/}. The caller appends the extension.
 */
public final class GenerateFilePath {

    /** Name of the thumbnail directory next to the files. */
    public static final String THUMBNAIL_DIR = "thumbnails";

    /**
     * This is the last stamp handed out, guarded by the lock of nextStamp. It only grows within
     * the process.
     */
    private static long sLastStamp;

    /**
     * Creates {@code root/serial} and its thumbnail directory and returns a new base path in it.
     * Names are unique within the process (the time stamp is moved on by 1 ms on a clash).
     *
     * @param rootPath storage root, must not be empty
     * @param id       camera id, appended to the name when not empty
     * @param serial   device serial, names the directory
     * @throws IOException when the root is empty or a directory cannot be created
     */
    public static String generateFilePath(String rootPath, String id, String serial) throws IOException {
        if (rootPath == null || rootPath.isEmpty()) {
            throw new IOException("root path is empty");
        }
        File dir = new File(rootPath, serial);
        makeDirs(dir);
        makeDirs(new File(dir, THUMBNAIL_DIR));

        // Locale.US keeps the digits ASCII whatever the device language.
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(nextStamp()));
        if (!isEmpty(id)) {
            name = name + "_" + id;
        }
        return new File(dir, name).getPath();
    }

    /**
     * @return the path with the same name in the "thumbnails" directory beside filePath (created
     *         when missing), or null for a null path or when the directory cannot be created
     */
    public static String generateThumbnailPath(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        File file = new File(filePath);
        // The absolute form has a parent even for a bare name such as "a.jpg". For that name
        // getParentFile on the relative file returns null.
        File thumbDir = new File(file.getAbsoluteFile().getParentFile(), THUMBNAIL_DIR);
        try {
            makeDirs(thumbDir);
        } catch (IOException e) {
            LogUtil.errorLog("GenerateFilePath", e.getMessage());
            return null;
        }
        return new File(thumbDir, file.getName()).getPath();
    }

    private static synchronized long nextStamp() {
        long now = System.currentTimeMillis();
        // A second call in the same millisecond, or a clock set back, gets the last stamp plus 1.
        // For example, calls at 1000, 1000 and 999 give 1000, 1001 and 1002. Names stay unique
        // even if the stamps run ahead of the clock.
        sLastStamp = now > sLastStamp ? now : sLastStamp + 1;
        return sLastStamp;
    }

    private static void makeDirs(File dir) throws IOException {
        // mkdirs also returns false when another thread created the directory in between.
        // isDirectory is checked again before failing.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create directory " + dir);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

}
