// Stand-in for the stream client SDK (not the real native/outside library): VTDU live sessions that deliver the setting's stream file.
package com.hik.streamclient;

import com.hik.stub.StreamFile;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stream clients. startRealStream reports signal result 0, then delivers header (type 1) and bodies
 * (type 2) once. Refusals of startRealStream are negative codes: -1 bad argument, -2 no stream file,
 * -4 unknown client, -5406 missing token.
 */
public class StreamClient {
    /** Refusal: a missing or bad argument. */
    public static final int ERROR_PARAM = 1;
    /** Refusal: the stream file setting names no readable file. */
    public static final int ERROR_NO_STREAM = 2;
    /** Refusal: the client handle is unknown. */
    public static final int ERROR_CLIENT = 4;
    /** Refusal: the request carries no VTDU token. */
    public static final int ERROR_TOKEN = 5406;

    private static final int DATA_HEADER = 1;
    private static final int DATA_BODY = 2;

    private final AtomicInteger nextId = new AtomicInteger(1);
    /** client handle -> (session id -> delivery). */
    private final Map<Integer, Map<Integer, StreamFile.Feeder>> clients =
            new ConcurrentHashMap<Integer, Map<Integer, StreamFile.Feeder>>();

    /** Creates a client; its handle (never 0). */
    public int creatStreamClient() {
        int h = nextId.getAndIncrement();
        clients.put(h, new ConcurrentHashMap<Integer, StreamFile.Feeder>());
        return h;
    }

    /** Starts a live stream; the session id (>= 0) or -error. */
    public int startRealStream(final int client, boolean reserved, CLN_REALSTREAM_INFO_S info,
                               final StreamClientCallback cb) {
        Map<Integer, StreamFile.Feeder> sessions = clients.get(client);
        if (sessions == null) {
            return -ERROR_CLIENT;
        }
        if (info == null || cb == null || info.serial == null || info.serial.length() == 0) {
            return -ERROR_PARAM;
        }
        if (info.token == null || info.token.length() == 0) {
            return -ERROR_TOKEN;
        }
        StreamFile file = StreamFile.open();
        if (file == null) {
            return -ERROR_NO_STREAM;
        }
        final int session = nextId.getAndIncrement();
        StreamFile.Feeder feeder = new StreamFile.Feeder(file, new StreamFile.Sink() {
            @Override
            public void onPacket(int kind, byte[] data, int len) {
                if (kind == StreamFile.KIND_HEADER) {
                    cb.onFnGetSignalProccessResult(client, session, 0);
                    cb.onFnPopRecvData(client, session, DATA_HEADER, data, len);
                } else if (kind == StreamFile.KIND_BODY) {
                    cb.onFnPopRecvData(client, session, DATA_BODY, data, len);
                }
            }
        });
        sessions.put(session, feeder);
        feeder.start("StreamClient-" + session);
        return session;
    }

    /** Ends a session's delivery. */
    public boolean stopRealStream(int client, int sessionId) {
        Map<Integer, StreamFile.Feeder> sessions = clients.get(client);
        StreamFile.Feeder f = sessions == null ? null : sessions.remove(sessionId);
        if (f == null) {
            return false;
        }
        f.stop();
        return true;
    }

    /** Ends the client's sessions and frees it. */
    public boolean deleteStreamClient(int client) {
        Map<Integer, StreamFile.Feeder> sessions = clients.remove(client);
        if (sessions == null) {
            return false;
        }
        Iterator<StreamFile.Feeder> it = sessions.values().iterator();
        while (it.hasNext()) {
            it.next().stop();
            it.remove();
        }
        return true;
    }
}
