/*
 * Exercises EZRealPlayer live view on each transport: CAS through newDeviceStartPlay, LAN login
 * through startPlay, P2P through the PPV client, and RTSP or VTDU. It also covers sound, surface,
 * zoom, recording, refusals and the retries that end in message 103. Each test builds a fully
 * addressed device with device(v17) and a player with player(), which sets the Handler, camera and
 * a fresh consumer in that order. assertPlays waits for 126 and then 102 at 320x240, and
 * assertStopped checks that delivery has ended. setUp and tearDown start and stop a local
 * PlatformServer and reset LocalInfo and the cached VTDU tokens.
 */
package com.videogo.realplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hik.stub.StreamFile;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.openapi.OblatixAPI;
import com.videogo.stub.PlatformServer;
import com.videogo.testsupport.PlayHarness;
import com.videogo.util.LocalInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs R1 to R3: live view through EZRealPlayer on each transport, sound, zoom, recording, errors. */
@RunWith(RobolectricTestRunner.class)
public class EZRealPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Its address goes into LocalInfo in setUp, so the platform calls made during play reach it.
     */
    private final PlatformServer platform = new PlatformServer();
    private PlayHarness.Recorder rec;
    /**
     * Set by player(); assertStopped and the flow waits read the consumer of the player built most
     * recently.
     */
    private EZPlayDataConsumer consumer;

    @Before
    public void setUp() throws Exception {
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 1000); // 10 s, longer than the wait for a stop
        platform.start();
        LocalInfo.getInstance().setServAddr(platform.getAddress());
        LocalInfo.getInstance().setAccessToken("at");
        // Cached VTDU tokens would let a play skip the platform, so they are cleared before each
        // test.
        OblatixAPI.getInstance().clearVtduTokens();
        rec = new PlayHarness.Recorder();
    }

    @After
    public void tearDown() {
        System.clearProperty(StreamFile.PROP_FILE);
        System.clearProperty(StreamFile.PROP_INTERVAL);
        LocalInfo.getInstance().setServAddr(null);
        LocalInfo.getInstance().setAccessToken("");
        OblatixAPI.getInstance().clearVtduTokens();
        platform.stop();
    }

    private static DeviceInfoEx device(boolean v17) {
        DeviceInfoEx d = new DeviceInfoEx();
        d.setDeviceID("DS0001");
        d.setCasIp("127.0.0.1");
        d.setCasPort(6500);
        d.setVtmIp("127.0.0.1");
        d.setVtmPort(8554);
        d.setPpvsAddr("127.0.0.1");
        d.setPpvsPort((short) 6800);
        d.setUserName("admin");
        d.setPassword("admin12345");
        d.setLocalDeviceIp("127.0.0.1");
        d.setLocalCmdPort(8000);
        d.setSupportV17(v17);
        return d;
    }

    /** A player as a caller sets it up: Handler, camera, then the consumer. */
    private EZRealPlayer player(EZPlayerConfiguration config, EZLimitStreamController.LimitStreamOps ops) {
        // config and ops may be null; only refusedVtduTokenFallsBackToRtspOrFails passes a stream
        // limit and a counting callback.
        EZRealPlayer p = new EZRealPlayer(RuntimeEnvironment.getApplication(), config, ops);
        p.setHandler(rec);
        CameraInfoEx camera = new CameraInfoEx();
        camera.setDeviceID("DS0001");
        camera.setChannelNo(1);
        p.setCameraInfo(camera);
        consumer = new EZPlayDataConsumer();
        p.setDataConsumer(consumer);
        return p;
    }

    /** 126, then 102 with the picture size, reached the caller's Handler through the consumer. */
    private void assertPlays() throws InterruptedException {
        assertArrayEquals(new int[] {102, 320, 240}, rec.await(102, 3000));
        assertTrue(rec.codes().indexOf(126) < rec.codes().indexOf(102));
    }

    /** After the stop delivery ends and no packet reopens the consumer's port. */
    private void assertStopped(EZRealPlayer p) throws InterruptedException {
        assertTrue("data still delivered after the stop", PlayHarness.awaitSteady(consumer::getStreamFlow, 5000));
        // openSound must return false once the player has stopped.
        assertFalse(p.openSound());
    }

    @Test
    public void casLive() throws Exception {
        EZRealPlayer p = player(null, null);
        p.newDeviceStartPlay(1, 0, device(true));
        assertPlays();
        p.newDeviceStopPlay();
        assertStopped(p);
    }

    @Test
    public void lanLive() throws Exception {
        EZRealPlayer p = player(null, null);
        DeviceInfoEx d = device(false);
        // The LAN route takes the login ID from the device's netsdk login, cast to the int that
        // startPlay accepts.
        p.startPlay((int) d.getLoginID(false), 1, 0, d);
        assertPlays();
        File mp4 = new File(tmp.getRoot(), "lan.mp4");
        assertTrue(p.startRecord(mp4.getPath()));
        // awaitMoreData waits for the consumer's flow to grow, so some of the stream is recorded
        // before the stop.
        assertTrue(PlayHarness.awaitMoreData(consumer::getStreamFlow));
        p.stopPlay();
        assertStopped(p);
        // the recording left on goes on with the next stream, on a new converter (no 108)
        rec.messages.clear();
        p.startPlay((int) d.getLoginID(false), 1, 0, d);
        assertPlays();
        assertTrue(PlayHarness.awaitMoreData(consumer::getStreamFlow));
        // 108, the code a converter that cannot write reports, must not appear on the restarted
        // stream.
        assertFalse(rec.codes().contains(108));
        assertTrue(p.stopRecord());
        p.stopPlay();
        // Both streams go into the one file, which must be larger than the header plus 1024 bytes.
        assertTrue(mp4.length() > StreamFile.HEADER_LENGTH + 1024);
    }

    @Test
    public void p2pLive() throws Exception {
        EZRealPlayer p = player(null, null);
        p.startPlayByPPVClient(1, 0, device(false));
        assertPlays();
        p.stopPlayByPPVClient();
        assertStopped(p);
    }

    @Test
    public void vtduLiveTakesStreamClient() throws Exception {
        EZRealPlayer p = player(null, null);
        p.startPlayByRtspClient(device(true), 1, 0);
        // With a V1.7 device the play type must be 5; the non-V1.7 fallback in
        // refusedVtduTokenFallsBackToRtspOrFails gives 3.
        assertEquals(5, p.getRealPlayType());
        assertPlays();
        consumer.onFnGetSignalProccessResult(0, 0, 5404); // reported at once, shifted by 150000
        assertArrayEquals(new int[] {103, 545404, 0}, rec.await(103, 3000));
        // Clearing the messages lets assertPlays below see only the restart's 126 and 102.
        rec.messages.clear();
        consumer.onFnGetSignalProccessResult(0, 0, 5491); // other failures restart over RTSP
        assertPlays();
        p.stopPlayByStreamClient();
        assertStopped(p);
    }

    @Test
    public void soundSurfaceAndZoomActOnThePlayingStream() throws Exception {
        EZRealPlayer p = player(null, null);
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        p.setPlaySurface(holder);
        p.newDeviceStartPlay(1, 0, device(true));
        assertPlays();
        // The surface set before play must have been passed on to the consumer.
        assertSame(holder, consumer.getPlaySurface());
        assertTrue(p.openSound());
        p.stopSound();
        assertFalse(p.isSoundOpen());
        // Zooms a 100x100 window into a 200x200 region offset by -50 on both axes; only completion
        // is checked.
        p.setDisplayRegion(false, PlayHarness.rect(0, 0, 100, 100), PlayHarness.rect(-50, -50, 200, 200));
        p.newDeviceStopPlay();
    }

    @Test
    public void recordsThePlayingStream() throws Exception {
        EZRealPlayer p = player(null, null);
        p.startPlayByStreamClient(device(true), 0);
        assertPlays();
        File mp4 = new File(tmp.getRoot(), "rec.mp4");
        assertTrue(p.startRecord(mp4.getPath()));
        assertTrue(PlayHarness.awaitMoreData(consumer::getStreamFlow));
        assertTrue(p.stopRecord());
        p.stopPlayByStreamClient();
        assertTrue(mp4.length() > StreamFile.HEADER_LENGTH + 1024);
        DataInputStream in = new DataInputStream(new FileInputStream(mp4));
        try {
            // DataInputStream reads big-endian ints: the file must open with this fixed value,
            // then width 320 and height 240.
            assertEquals(0x494D4B48, in.readInt());
            assertEquals(320, in.readInt());
            assertEquals(240, in.readInt());
        } finally {
            in.close();
        }
    }

    @Test
    public void refusedCasSession() throws Exception {
        // With no stream file, the CAS start must fail with 380002 after one attempt, and 126 must
        // still have reached the Handler first.
        System.clearProperty(StreamFile.PROP_FILE);
        EZRealPlayer p = player(null, null);
        try {
            p.newDeviceStartPlay(1, 0, device(true));
            fail("the CAS start must be refused");
        } catch (BaseException e) {
            assertEquals(380002, e.getErrorCode());
            assertEquals(1, e.getRetryCount());
        }
        assertEquals(126, (int) rec.codes().get(0));
        p.newDeviceStopPlay();
    }

    @Test
    public void refusedVtduTokenFallsBackToRtspOrFails() throws Exception {
        // With an empty access token no VTDU token can be had: the non-V1.7 device must fall back
        // to play type 3, and the V1.7 device must fail with 10002 after 3 attempts.
        LocalInfo.getInstance().setAccessToken("");
        EZPlayerConfiguration config = new EZPlayerConfiguration();
        config.setStreamLimitSwitch(true);
        // Stream limit switched on with a time of 1; ops counts each time the limit is reached.
        config.setStreamLimitTime(1);
        final AtomicInteger limits = new AtomicInteger();
        EZRealPlayer p = player(config, limits::incrementAndGet);
        p.startPlayByRtspClient(device(false), 1, 0);
        assertEquals(3, p.getRealPlayType());
        assertPlays();
        // Advancing the paused main looper by 1000 ms must trigger the stream limit exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, limits.get());
        p.stopPlayByRtspClient();
        assertStopped(p);

        try {
            // A freshly built player; the one above has already stopped.
            player(null, null).startPlayByRtspClient(device(true), 1, 0);
            fail("a V1.7 device needs a VTDU token");
        } catch (BaseException e) {
            assertEquals(10002, e.getErrorCode());
            assertEquals(3, e.getRetryCount());
        }
    }

    @Test
    public void casRetriesEndIn103() throws Exception {
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 0);
        EZRealPlayer p = player(null, null);
        p.newDeviceStartPlay(1, 0, device(true));
        // Feeds message 30 three times, and the 103 expected below carries 3 as its last argument.
        for (int i = 0; i < 3; i++) {
            consumer.onMessageCallBack(0, 30, 0, 101, 0, 0);
        }
        // the header-only stream then goes quiet: after 15 s the last retry is reported
        assertArrayEquals(new int[] {103, 389995, 3}, rec.await(103, 30000));
        p.newDeviceStopPlay();
    }
}
