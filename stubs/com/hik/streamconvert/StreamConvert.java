// Stand-in for the stream converter/recorder (not the real native/outside library): writes the header and the given data to a file or a callback.
package com.hik.streamconvert;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Recorder: a handle made from a stream header, started either on a target file or on the
 * registered {@link StreamConvertCB.OutputDataCB}. The output is the header followed by every
 * input packet, unchanged.
 */
public final class StreamConvert {
    private static final StreamConvert INSTANCE = new StreamConvert();

    /** One converter handle. */
    private static final class Job {
        final byte[] header;
        final int targetType;
        int keyType;
        byte[] key;
        StreamConvertCB.OutputDataCB callback;
        Object user;
        OutputStream file;
        boolean started;

        Job(byte[] header, int targetType) {
            this.header = header;
            this.targetType = targetType;
        }
    }

    private final Map<Integer, Job> jobs = new HashMap<Integer, Job>();
    private int nextHandle;

    private StreamConvert() {
    }

    /** The process-wide converter. */
    public static StreamConvert getInstance() {
        return INSTANCE;
    }

    /** Creates a handle from the first {@code min(len, header.length)} header bytes; -1 on bad input. */
    public synchronized int Create(byte[] header, int len, int targetType) {
        if (header == null || len <= 0 || targetType < 0) {
            return -1;
        }
        byte[] copy = new byte[Math.min(len, header.length)];
        System.arraycopy(header, 0, copy, 0, copy.length);
        int handle = nextHandle++;
        jobs.put(handle, new Job(copy, targetType));
        return handle;
    }

    /** Stores the key ({@code keyBits} bits of {@code key}) of an encrypted stream. */
    public boolean SetEncryptKey(int handle, int keyType, byte[] key, int keyBits) {
        Job job = job(handle);
        if (job == null || key == null || keyBits <= 0 || keyBits > key.length * 8) {
            return false;
        }
        synchronized (job) {
            job.keyType = keyType;
            job.key = key.clone();
        }
        return true;
    }

    /** Registers the output callback (null removes it); 0 on success, -1 for an unknown handle. */
    public int RegisterOutputDataCB(int handle, StreamConvertCB.OutputDataCB callback, Object user) {
        Job job = job(handle);
        if (job == null) {
            return -1;
        }
        synchronized (job) {
            job.callback = callback;
            job.user = user;
        }
        return 0;
    }

    /**
     * Starts the handle: with a non-empty {@code dstPath} the output goes to that file, otherwise to
     * the registered callback (false when none is registered). Writes the header first. A source
     * file ({@code src} != null) is not supported.
     */
    public boolean Start(int handle, String src, String dstPath) {
        Job job = job(handle);
        if (job == null || src != null) {
            return false;
        }
        synchronized (job) {
            if (job.started) {
                return false;
            }
            if (dstPath != null && dstPath.length() > 0) {
                OutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(dstPath));
                    out.write(job.header);
                } catch (IOException e) {
                    closeQuietly(out);
                    return false;
                }
                job.file = out;
            } else if (job.callback != null) {
                job.callback.onOutputData(job.header.clone(), job.header.length);
            } else {
                return false;
            }
            job.started = true;
        }
        return true;
    }

    /**
     * Inputs one packet ({@code type} 0 = stream data). True for a started handle; an empty packet
     * (null or len &lt;= 0) is accepted and ignored. False when not started or the write fails.
     */
    public boolean InputData(int handle, int type, byte[] data, int len) {
        Job job = job(handle);
        if (job == null) {
            return false;
        }
        synchronized (job) {
            if (!job.started) {
                return false;
            }
            if (data == null || len <= 0) {
                return true;
            }
            int n = Math.min(len, data.length);
            if (job.file != null) {
                try {
                    job.file.write(data, 0, n);
                } catch (IOException e) {
                    return false;
                }
            } else if (job.callback != null) {
                byte[] copy = new byte[n];
                System.arraycopy(data, 0, copy, 0, n);
                job.callback.onOutputData(copy, n);
            } else {
                return false;
            }
        }
        return true;
    }

    /** Stops a started handle, flushing and closing its file; false for an unknown (e.g. -1) or idle handle. */
    public boolean Stop(int handle) {
        Job job = job(handle);
        if (job == null) {
            return false;
        }
        synchronized (job) {
            if (!job.started) {
                return false;
            }
            job.started = false;
            OutputStream out = job.file;
            job.file = null;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Frees the handle (stopping it first if needed). */
    public boolean Release(int handle) {
        Job job;
        synchronized (this) {
            job = jobs.remove(handle);
        }
        if (job == null) {
            return false;
        }
        synchronized (job) {
            job.started = false;
            closeQuietly(job.file);
            job.file = null;
            job.callback = null;
            job.user = null;
        }
        return true;
    }

    private synchronized Job job(int handle) {
        return jobs.get(handle);
    }

    private static void closeQuietly(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
            // the handle is being given up; nothing else to do
        }
    }
}
