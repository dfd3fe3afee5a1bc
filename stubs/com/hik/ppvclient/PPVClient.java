// Stand-in for the PPV (P2P) client SDK (not the real native/outside library): device connections whose streams deliver the setting's stream file.
package com.hik.ppvclient;

import com.hik.stub.StreamFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * P2P connections. PPVRealPlayStart delivers header (type 0) and bodies (type 1) once to the data
 * callback. Refusals: PPVConnectDeviceByACS -1; PPVRealPlayStart -2 (no stream file), -4 (unknown
 * device id). No progress is reported (the progress callbacks may be null).
 */
public class PPVClient {
    private static final int DATA_HEADER = 0;
    private static final int DATA_BODY = 1;

    private final AtomicInteger nextId = new AtomicInteger(1);
    /** device id -> serial. */
    private final Map<Integer, String> devices = new ConcurrentHashMap<Integer, String>();
    /** stream id -> its delivery. */
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();
    /** Steps done since the last PPVGetStepInfo. */
    private final List<ST_STEP_INFO> steps = new ArrayList<ST_STEP_INFO>();

    private static final class Stream {
        final int deviceId;
        final StreamFile.Feeder feeder;

        Stream(int deviceId, StreamFile.Feeder feeder) {
            this.deviceId = deviceId;
            this.feeder = feeder;
        }
    }

    /** Connects to device {@code serial} through the access server; the device id, or -1. */
    public int PPVConnectDeviceByACS(String serial, ST_ACCESS_SERVER_INFO acs, ProgressNotifyCallBack cb,
                                     int timeout, int reserved) {
        if (serial == null || serial.length() == 0 || acs == null) {
            return -1;
        }
        int id = nextId.getAndIncrement();
        devices.put(id, serial);
        step();
        return id;
    }

    /** Starts the stream of a connected device; the stream id (>= 0) or a negative error. */
    public int PPVRealPlayStart(int deviceId, final int channelNo, int streamType, final AVDataCallBack dataCb,
                                int dataUser, ProgressNotifyCallBack progressCb, int progressUser) {
        if (!devices.containsKey(deviceId)) {
            return -4;
        }
        StreamFile file = StreamFile.open();
        if (file == null) {
            return -2;
        }
        final int frameRate = StreamFile.interval() > 0 ? 1000 / StreamFile.interval() : 0;
        StreamFile.Feeder feeder = new StreamFile.Feeder(file, new StreamFile.Sink() {
            @Override
            public void onPacket(int kind, byte[] data, int len) {
                if (dataCb == null) {
                    return;
                }
                if (kind == StreamFile.KIND_HEADER) {
                    dataCb.onAVDataCallBack(channelNo, DATA_HEADER, data, len, frameRate, null, 0, data, len);
                } else if (kind == StreamFile.KIND_BODY) {
                    dataCb.onAVDataCallBack(channelNo, DATA_BODY, data, len, frameRate, null, 0, null, 0);
                }
            }
        });
        int id = nextId.getAndIncrement();
        streams.put(id, new Stream(deviceId, feeder));
        step();
        feeder.start("PPVClient-" + id);
        return id;
    }

    /** Moves the steps done since the last call into {@code out}. */
    public boolean PPVGetStepInfo(List<ST_STEP_INFO> out) {
        if (out == null) {
            return false;
        }
        synchronized (steps) {
            out.addAll(steps);
            steps.clear();
        }
        return true;
    }

    /** Ends a stream's delivery. */
    public boolean PPVRealPlayStop(int streamId) {
        Stream s = streams.remove(streamId);
        if (s == null) {
            return false;
        }
        s.feeder.stop();
        return true;
    }

    /** Ends a device's streams and forgets the device. */
    public boolean PPVDisConnectDevice(int deviceId) {
        if (devices.remove(deviceId) == null) {
            return false;
        }
        Iterator<Stream> it = streams.values().iterator();
        while (it.hasNext()) {
            Stream s = it.next();
            if (s.deviceId == deviceId) {
                s.feeder.stop();
                it.remove();
            }
        }
        return true;
    }

    private void step() {
        synchronized (steps) {
            steps.add(new ST_STEP_INFO());
        }
    }
}
