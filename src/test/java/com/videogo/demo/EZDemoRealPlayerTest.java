/*
 * Drives EZDemoRealPlayer through live view from a URL under Robolectric. Before each test,
 * PlayHarness.useStream writes a 320x240 stream file, the LocalInfo traffic counters are zeroed,
 * and a player is wired with a Recorder handler, a surface and an EZDemoRealPlayDataConsumer.
 * play() starts a URL and waits for 126 and then 102 carrying the picture size. The tests then
 * cover capture, sound, OSD time, zoom, traffic accounting, recovery from a lost stream and
 * refusal of an empty URL. tearDown stops play and clears the StreamFile properties and counters,
 * because LocalInfo is a singleton that every test shares.
 */
package com.videogo.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.SurfaceView;

import com.hik.stub.StreamFile;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.testsupport.PlayHarness;
import com.videogo.util.LocalInfo;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D1: RTSP live view from a URL through EZDemoRealPlayer, on the RTSP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EZDemoRealPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlayHarness.Recorder handler;
    private EZDemoRealPlayer player;

    @Before
    public void setUp() throws Exception {
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 1000); // 10 s, longer than the wait for a stop
        // LocalInfo is process-wide, so its flow counters are zeroed before each test;
        // demoUrlSoundOsdZoomAndTraffic compares them exactly with the player's own flow.
        resetFlow();
        handler = new PlayHarness.Recorder();
        player = new EZDemoRealPlayer(RuntimeEnvironment.getApplication());
        // The handler, surface and data consumer are all in place before any test calls startPlay.
        player.setHandler(handler);
        player.setPlaySurface(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        player.setDataConsumer(new EZDemoRealPlayDataConsumer());
    }

    @After
    public void tearDown() {
        // Runs even when a test has already stopped, so those tests see stopPlay called a second
        // time.
        player.stopPlay();
        System.clearProperty(StreamFile.PROP_FILE);
        System.clearProperty(StreamFile.PROP_INTERVAL);
        resetFlow();
    }

    /**
     * Zeroes total, current, monthly and daily flow and clears the stored date; it runs both
     * before and after each test.
     */
    private static void resetFlow() {
        LocalInfo info = LocalInfo.getInstance();
        info.setTotleFlow(0);
        info.setCurFlow(0);
        info.setMonthFlow(0);
        info.setTodayFlow(0);
        info.setDate(null);
    }

    /** Plays the URL and waits for 126 then 102 with the picture size. */
    private void play(String url) throws Exception {
        player.startPlay(url);
        // await gives the 102 message as the code followed by two arguments, here width 320 and
        // height 240; the first code recorded must be 126.
        assertArrayEquals(new int[] {102, 320, 240}, handler.await(102, 5000));
        assertEquals(126, (int) handler.codes().get(0));
    }

    @Test
    public void rtspUrlPlaysCapturesAndStops() throws Exception {
        // The squareid and subserial parameters are expected to name the capture: a folder named
        // SER1 holding a file whose name contains sq1.
        play("rtsp://127.0.0.1:554/live&squareid=sq1&subserial=SER1&channelno=1");

        String path = player.capturePicture(tmp.getRoot().getPath(), null, 0);
        File picture = new File(path);
        assertEquals("SER1", picture.getParentFile().getName());
        assertTrue(picture.getName().contains("sq1"));
        assertTrue(picture.length() > 0);
        // A non-empty copy under the same name is expected in a thumbnails subfolder beside the
        // picture.
        assertTrue(new File(new File(picture.getParentFile(), "thumbnails"), picture.getName()).length() > 0);
        byte[] jpeg = player.getPictrue();
        // 0xFF 0xD8 are the first two bytes of a JPEG, so getPictrue must return JPEG data.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // The port is read before the stop because getPort must read -1 afterwards; the saved
        // value is then passed to the play SDK check, which must return false.
        int port = player.getPort();
        player.stopPlay();
        // awaitSteady polls getStreamFlow until it stops changing, within 5000 ms; with a 10 s
        // stream, any further growth would mean delivery went on after the stop.
        assertTrue("data still delivered after the stop", PlayHarness.awaitSteady(player::getStreamFlow, 5000));
        assertEquals(-1, player.getPort());
        assertFalse(AppManager.getInstance().getPlaySDKInstance().a(port));
    }

    @Test
    public void demoUrlSoundOsdZoomAndTraffic() throws Exception {
        long before = System.currentTimeMillis();
        play("demo://SER2:1:0&squareid=sq2");
        assertTrue(player.capturePicture(tmp.getRoot().getPath(), null, 0).contains("SER2"));

        // Sound status 1 is set before openSound, and closeSound must then leave isSoundOpen
        // false.
        player.setSoundStatus(1);
        assertTrue(player.openSound());
        player.closeSound();
        assertFalse(player.isSoundOpen());

        Calendar osd = player.getOSDTime();
        assertNotNull(osd);
        // The OSD time must fall within 10 s of the moment play was started.
        assertTrue(Math.abs(osd.getTimeInMillis() - before) < 10000);

        // Shows the 320x240 window onto a 640x480 region shifted 160 to the left; the test checks
        // only that the call completes.
        player.setDisplayRegion(true, PlayHarness.rect(0, 0, 320, 240), PlayHarness.rect(-160, 0, 640, 480));

        long flow = player.getStreamFlow();
        assertTrue(flow > 0);
        player.stopPlay();
        // Once the flow is steady its value is final, so setStreamFlow must add exactly that
        // amount to LocalInfo's total and today's flow (both zeroed in setUp) and reset the
        // player's counter to 0; a flow of 5000 moves each counter from 0 to 5000.
        assertTrue(PlayHarness.awaitSteady(player::getStreamFlow, 5000));
        flow = player.getStreamFlow();
        player.setStreamFlow();
        assertEquals(flow, LocalInfo.getInstance().getTotleFlow());
        assertEquals(flow, LocalInfo.getInstance().getTodayFlow());
        assertEquals(0, player.getStreamFlow());
    }

    @Test
    public void lostStreamReplaysTheUrl() throws Exception {
        play("demo://SER3:1:0&squareid=sq3");
        for (int loss = 1; loss <= 4; loss++) { // each recovery starts a fresh count of restarts
            // Clearing the messages means await and codes().get(0) see only this recovery's
            // messages.
            handler.messages.clear();
            // Message 258, fed straight to the consumer, reports a lost stream; the player must
            // replay its URL, giving 126 and then 102 again.
            player.getDataConsumer().onMessageCallBack(0, 258, 0, 0, 0);
            assertArrayEquals("loss " + loss, new int[] {102, 320, 240}, handler.await(102, 5000));
            assertEquals(126, (int) handler.codes().get(0));
        }
    }

    @Test
    public void emptyUrlIsRefused() throws Exception {
        try {
            player.startPlay("");
            fail("played an empty URL");
        } catch (RtspClientException e) {
            // The empty URL must be refused with code 340006 before any message reaches the
            // handler.
            assertEquals(340006, e.getErrorCode());
        }
        assertTrue(handler.codes().isEmpty());
    }
}
