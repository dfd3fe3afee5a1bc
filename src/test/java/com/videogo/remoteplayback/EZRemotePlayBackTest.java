/*
 * Drives EZRemotePlayBack through its separate start paths under Robolectric: a login-ID start,
 * the RTSP client with a file list, CAS, and cloud replay. A PlayHarness stream file feeds
 * packets, and a PlayHarness.Recorder collects the handler messages each test asserts on. Each
 * test starts one path and waits for an OSD time or a message code. It then checks recording,
 * capture, pause and resume status, next-file lookup, lost-stream and retry handling, and that a
 * stop sets STAT_STOP and clears the OSD time. tearDown calls three stop methods whichever path
 * the test started.
 */
package com.videogo.remoteplayback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.hik.RtspClient.ABS_TIME;
import com.hik.RtspClient.RtspClient;
import com.hik.streamconvert.StreamConvertCB;
import com.hik.stub.StreamFile;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.RtspClientException;
import com.videogo.testsupport.PlayHarness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job P5: EZRemotePlayBack on each transport, with its stop, and the paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EZRemotePlayBackTest {

    /**
     * Holds stream.bin, the recordings and the captures, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps (what, arg1, arg2) for each message posted to the main looper; tests read it only
     * through await, find and codes, which first idle that looper.
     */
    private final PlayHarness.Recorder handler = new PlayHarness.Recorder();
    /**
     * One device per test; each test fills in the fields its path reads before starting.
     */
    private final DeviceInfoEx device = new DeviceInfoEx();
    private EZRemotePlayBack player;

    @Before
    public void setUp() throws Exception {
        // Writes a 320x240 stream of 100 packets and points the system properties at it; the
        // packet count sets how long playback lasts, so the lost-stream test rewrites it with 200.
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 100);
        device.setDeviceID("PB5DEV001");
        player = new EZRemotePlayBack(app, null, null);
        // The handler is set before any start so that the first messages are recorded too.
        player.setHandler(handler);
    }

    @After
    public void tearDown() {
        // Every stop runs whatever path the test used, so no playback thread of one test outlives
        // it; the properties are cleared so a later test never reads this test's stream file.
        player.stopPlay();
        player.stopPlayByRtspClient();
        player.newDeviceStopPlay();
        System.clearProperty(StreamFile.PROP_FILE);
        System.clearProperty(StreamFile.PROP_INTERVAL);
    }

    /** 2026-12-01 10:00:00 plus the given seconds. */
    private static Calendar at(int seconds) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the milliseconds, so at(10) minus at(0) is exactly 10000 ms; the
        // calendar is lenient, so at(90) rolls over to one minute thirty past the base hour.
        c.clear();
        c.set(2026, Calendar.DECEMBER, 1, 10, 0, seconds);
        return c;
    }

    private static RemoteFileInfo file(int from, int to) {
        // The name follows the start offset, so file(60, 90) is "f60", spanning 60 s to 90 s after
        // the base.
        RemoteFileInfo f = new RemoteFileInfo();
        f.setFileName("f" + from);
        f.setStartTime(at(from));
        f.setStopTime(at(to));
        return f;
    }

    /**
     * info may be null for the paths that play by time without a file list.
     */
    private static RemotePlayBackFile playFile(int from, int to, RemoteFileInfo info) {
        RemotePlayBackFile f = new RemotePlayBackFile();
        f.setStartTime(at(from));
        f.setStopTime(at(to));
        f.setRemoteFileInfo(info);
        return f;
    }

    private Calendar awaitOsd() throws InterruptedException {
        // The poll result is ignored; assertNotNull below reports a timeout as a failure.
        PlayHarness.await(() -> player.getOSDTime() != null, 3000);
        Calendar osd = player.getOSDTime();
        assertNotNull(osd);
        return osd;
    }

    /** Waits for a message with this code and arg1. */
    private boolean awaitMessage(int what, int arg1) throws InterruptedException {
        return PlayHarness.await(() -> handler.find(what, arg1) != null, 5000);
    }

    private static long seconds(Calendar c) {
        // Whole seconds, so an OSD time of 10:01:30.400 still equals at(90).
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void netSdkPlaysByTimeWithRecordCaptureZoomPauseAndStop() throws Exception {
        device.setLocalDeviceIp("127.0.0.1");
        device.setLocalCmdPort(8000);
        device.setUserName("admin");
        device.setPassword("admin12345");
        // The login ID is narrowed to int for this start overload.
        player.startPlay(playFile(0, 600, null), (int) device.getLoginID(false), 1, device, null);
        // A code 218 message must come within 2 s, before any OSD time is awaited.
        assertNotNull(handler.await(218, 2000));
        awaitOsd();

        File rec = tmp.newFile("rec.mp4");
        player.startRecord(rec.getPath());
        // Recording stops only after the flow has grown by more than 2048 bytes, so the file holds
        // body packets as well as the header.
        assertTrue(PlayHarness.awaitMoreData(player::getStreamFlow));
        player.stopRecord();
        byte[] recorded = Files.readAllBytes(rec.toPath());
        assertTrue(recorded.length > 1000);
        // The first 40 recorded bytes must equal the header StreamFile builds for the configured
        // picture size.
        assertArrayEquals(StreamFile.header(320, 240), Arrays.copyOf(recorded, 40));

        player.pauseByPisa();
        assertEquals(EZRemotePlayBack.STAT_PAUSE, player.getPlayBackStatus());
        player.resume();
        assertEquals(EZRemotePlayBack.STAT_PLAY, player.getPlayBackStatus());

        File pic = tmp.newFile("p.jpg");
        File thumb = tmp.newFile("t.jpg");
        player.capturePictrue(pic.getPath(), thumb.getPath(), app.getResources(), 0);
        // Index 1 is the second byte of the JPEG start-of-image marker FF D8.
        assertEquals((byte) 0xD8, Files.readAllBytes(pic.toPath())[1]);
        assertTrue(thumb.length() > 0);
        assertEquals((byte) 0xD8, player.capturePictrue()[1]);
        File whole = new File(tmp.getRoot(), "w.jpg");
        assertTrue(player.capturePictrue(whole));
        // Capturing to a File must give the same bytes as the path overload did.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(whole.toPath()));

        // Only checks that zooming into the right half of a 640x480 view does not throw.
        player.setDisplayRegion(false, PlayHarness.rect(160, 0, 320, 240), PlayHarness.rect(0, 0, 640, 480));

        player.stopPlay();
        assertEquals(EZRemotePlayBack.STAT_STOP, player.getPlayBackStatus());
        assertNull(player.getOSDTime());
    }

    @Test
    public void rtspPlaysFileByFileMovingToTheNextOn256() throws Exception {
        // Two files with a gap from 30 s to 60 s, so playback must jump across it.
        RemoteFileInfo first = file(0, 30);
        List<RemoteFileInfo> files = Arrays.asList(first, file(60, 90));
        player.startPlayByRtspClient(playFile(0, 90, first), device, 1, null, files,
                new ArrayList<CloudFileEx>(), device.getDeviceID());
        // The 201 message with this arg1 must come, and the OSD must reach 90 s, the second file's
        // end; a single 218 shows the move to the next file did not restart playback.
        assertTrue(awaitMessage(201, 340256));
        assertEquals(seconds(at(90)), seconds(player.getOSDTime()));
        assertEquals(1, Collections.frequency(handler.codes(), 218));
        assertFalse(handler.codes().contains(208));

        // Inside a file the lookup starts 5 s further on: asking at 10 s gives index 0 from 15 s.
        RemotePlayBackFile inFirst = player.getNextPlayBackFile(at(10), false);
        assertEquals(0, inFirst.getIndex());
        assertEquals(seconds(at(15)), seconds(inFirst.getStartTime()));
        // In the gap it gives the next file from its own start, 60 s, and at the last file's end
        // it gives null.
        RemotePlayBackFile inGap = player.getNextPlayBackFile(at(40), false);
        assertEquals(1, inGap.getIndex());
        assertEquals(seconds(at(60)), seconds(inGap.getStartTime()));
        assertNull(player.getNextPlayBackFile(at(90), false));

        player.stopPlayByRtspClient();
        assertEquals(EZRemotePlayBack.STAT_STOP, player.getPlayBackStatus());
        assertNull(player.getOSDTime());
    }

    @Test
    public void rtspLostStreamGives208WithItsCodeAndResumeRestoresPlay() throws Exception {
        // 200 packets, so the stream outlasts both pauses.
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 200);
        RemoteFileInfo only = file(0, 60);
        // Starts at 58 s, two seconds before the only file ends at 60 s, with the requested range
        // running to 120 s.
        player.startPlayByRtspClient(playFile(58, 120, only), device, 1, null, Collections.singletonList(only),
                new ArrayList<CloudFileEx>(), device.getDeviceID());
        awaitOsd();
        player.pauseByRtspClient();
        assertEquals(EZRemotePlayBack.STAT_PAUSE, player.getPlayBackStatus());
        player.resumeByRtspClient();
        assertEquals(EZRemotePlayBack.STAT_PLAY, player.getPlayBackStatus());

        player.pauseByRtspClient();
        // no packet in flight resets the counter after it is set
        assertTrue(PlayHarness.awaitSteady(() -> player.getOSDTime().getTimeInMillis(), 5000));
        player.mRtspReconn = 29; // a pause is not counted as a lost stream
        assertNull(handler.await(208, 2500));
        // At 30 a 208 must arrive within 3 s carrying 349999 as arg1, and no 201 may appear, so a
        // lost stream is not reported as an ended range.
        player.mRtspReconn = 30;
        int[] lost = handler.await(208, 3000);
        assertNotNull(lost);
        assertEquals(349999, lost[1]);
        assertFalse(handler.codes().contains(201));
    }

    @Test
    public void rtspAnswering410EndsAfterFourAttempts() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Every playbackByTime fails and counts itself while getLastError answers 410; the assert
        // caps the count at 10, so a retry loop without end fails instead of hanging.
        RtspClient gone = new RtspClient() {
            @Override
            public boolean playbackByTime(int engine, String url, String user, String pwd, ABS_TIME start, ABS_TIME stop) {
                assertTrue("410 retried without end", requests.incrementAndGet() <= 10);
                return false;
            }

            @Override
            public int getLastError() {
                return 410;
            }
        };
        // The private engine field is replaced before the start, so startPlayByRtspClient talks to
        // the failing client.
        Field engine = EZRemotePlayBack.class.getDeclaredField("mRtspEngineHandle");
        engine.setAccessible(true);
        engine.set(player, gone);
        RemoteFileInfo only = file(0, 60);
        try {
            player.startPlayByRtspClient(playFile(0, 60, only), device, 1, null, Collections.singletonList(only),
                    new ArrayList<CloudFileEx>(), device.getDeviceID());
            fail("the server answers 410");
        } catch (RtspClientException e) {
            // The start must throw with 340410 after exactly four requests.
            assertEquals(340410, e.getErrorCode());
            assertEquals(4, requests.get());
        }
    }

    @Test
    public void casPlaysByTimeRecordsToCallbackPausesAndEnds() throws Exception {
        // The CAS path reads its host and port from the device.
        device.setCasIp("127.0.0.1");
        device.setCasPort(6500);
        player.newDeviceStartPlay(playFile(0, 600, null), device, 1, null);
        assertNotNull(handler.await(218, 2000));
        awaitOsd();

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The callback overload collects the recording in memory instead of a file, and it is
        // checked the same way.
        player.startRecord(new StreamConvertCB.OutputDataCB() {
            @Override
            public void onOutputData(byte[] data, int len) {
                out.write(data, 0, len);
            }
        });
        assertTrue(PlayHarness.awaitMoreData(player::getStreamFlow));
        player.stopRecord();
        assertTrue(out.size() > 1000);
        assertArrayEquals(StreamFile.header(320, 240), Arrays.copyOf(out.toByteArray(), 40));

        player.pauseNewDevice();
        assertEquals(EZRemotePlayBack.STAT_PAUSE, player.getPlayBackStatus());
        // The flow must hold still after the pause before the 208 check below means anything.
        assertTrue(PlayHarness.awaitSteady(player::getStreamFlow, 5000));
        player.mCASReconn = 29; // a pause is not counted as a lost stream
        assertNull(handler.await(208, 2500));
        player.resumeNewDevice();
        assertEquals(EZRemotePlayBack.STAT_PLAY, player.getPlayBackStatus());
        // After resume, the 201 with this arg1 must come.
        assertTrue(awaitMessage(201, 381100));
        player.mCASReconn = 30; // the ended stream is not reported lost
        assertNull(handler.await(208, 2500));

        player.newDeviceStopPlay();
        assertEquals(EZRemotePlayBack.STAT_STOP, player.getPlayBackStatus());
        assertNull(player.getOSDTime());
    }

    @Test
    public void cloudReplayPlaysToTheFileEnd() throws Exception {
        // The cloud file takes its times as 14-digit strings.
        SimpleDateFormat f14 = new SimpleDateFormat("yyyyMMddHHmmss");
        CloudFileEx cloud = new CloudFileEx();
        cloud.setDownloadPath("127.0.0.1:6500");
        cloud.setStartTime(f14.format(at(0).getTime()));
        cloud.setStopTime(f14.format(at(300).getTime()));
        RemotePlayBackFile pf = playFile(0, 300, null);
        pf.setCloudFile(cloud);
        // The play-back type is set before playCloudReplay, and the test asserts nothing about its
        // value.
        player.setPlayBackType(5);
        player.playCloudReplay(pf, device, 1, Collections.singletonList(cloud), new ArrayList<RemoteFileInfo>());
        assertNotNull(handler.await(218, 2000));
        // The server URL reported is the cloud file's download path.
        assertEquals("127.0.0.1:6500", player.getCloudServerUrl());
        assertTrue(awaitMessage(201, 381200));
        // Playback must reach the file's end at 300 s with no 208 on the way.
        assertEquals(seconds(at(300)), seconds(player.getOSDTime()));
        assertFalse(handler.codes().contains(208));

        player.newDeviceStopPlay();
        assertEquals(EZRemotePlayBack.STAT_STOP, player.getPlayBackStatus());
        assertNull(player.getOSDTime());
    }
}
