/*
 * Runs remote playback the way a caller does: through EZMediaControl with play type 1, for a
 * device registered in DeviceManager under SERIAL, over a ten-minute range. Tests start the task
 * and wait on handler codes, chiefly 205 and 201. They read the EZRemotePlayBack behind the
 * control by reflection to check status and sound. One test counts decoder ports before the start
 * and after the stop to show the stop gives back what playback took.
 */
package com.videogo.remoteplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceView;

import com.hik.stub.StreamFile;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.main.AppManager;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaControl;
import com.videogo.openapi.EZPlaybackDataConsumer;
import com.videogo.testsupport.PlayHarness;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs P1 to P4: remote playback as a caller drives it through EZMediaControl (play type 1). */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayBackMediaControlTest {

    /**
     * The same ID is registered in setUp and passed to every start, so the control finds the
     * device.
     */
    private static final String SERIAL = "PBMC00001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Calendar start = Calendar.getInstance();
    /**
     * Set to start plus 600000 ms, ten minutes on, in setUp.
     */
    private final Calendar stop = Calendar.getInstance();
    private PlayHarness.Recorder handler;
    private EZMediaControl mc;

    @Before
    public void setUp() throws Exception {
        // 60 packets of 320x240; the picture-size message must carry these dimensions.
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 60);
        DeviceInfoEx device = new DeviceInfoEx();
        device.setDeviceID(SERIAL);
        // Registered before any start, since the start looks the serial up.
        DeviceManager.getInstance().addDeviceInfoEx(device);
        // Clearing zeroes the milliseconds, so the whole-second comparisons below hold exactly.
        start.clear();
        start.set(2026, Calendar.DECEMBER, 1, 10, 0, 0);
        stop.setTimeInMillis(start.getTimeInMillis() + 600000);

        Application app = RuntimeEnvironment.getApplication();
        EZMPParameter parameter = new EZMPParameter();
        parameter.mPlayType = 1;
        mc = new EZMediaControl(app, parameter, app);
        handler = new PlayHarness.Recorder();
        mc.setHandler(handler);
        // The surface and data consumer are set before any start.
        mc.setPlaySurface(new SurfaceView(app).getHolder());
        mc.setBackDataConsumer(new EZPlaybackDataConsumer());
    }

    @After
    public void tearDown() {
        // Stops whatever a test left running before the properties are cleared.
        mc.stopRemotePlayBackTask();
        System.clearProperty(StreamFile.PROP_FILE);
        System.clearProperty(StreamFile.PROP_INTERVAL);
    }

    private EZRemotePlayBack player() throws Exception {
        // The manager is a private field; its player gives the status and sound state the control
        // does not expose.
        Field f = EZMediaControl.class.getDeclaredField("remotePlayBackManager");
        f.setAccessible(true);
        return ((RemotePlayBackManager) f.get(mc)).getPlayer();
    }

    /** Waits for the first picture and for the player's own port to show it. */
    private Calendar startAndAwaitPicture() throws Exception {
        mc.startEncryptRemotePlayBackTask(RuntimeEnvironment.getApplication(), SERIAL, start, stop, 1, 1, 0);
        assertNotNull(handler.await(205, 5000));
        // The poll result is ignored, so this returns null if no OSD time appears; callers assert
        // on it.
        PlayHarness.await(() -> mc.getOSDTime() != null, 2000);
        return mc.getOSDTime();
    }

    @Test
    public void playsTheRangeFromStartToEnd() throws Exception {
        mc.startEncryptRemotePlayBackTask(RuntimeEnvironment.getApplication(), SERIAL, start, stop, 1, 1, 0);
        int[] picture = handler.await(205, 5000);
        assertNotNull(picture);
        // arg1 and arg2 of the 205 message give the picture width and height.
        assertEquals(320, picture[1]);
        assertEquals(240, picture[2]);
        assertNotNull(handler.await(201, 5000));
        List<Integer> codes = handler.codes();
        // 218 must be the first code, and 205 must come before 201.
        assertEquals(Integer.valueOf(218), codes.get(0));
        assertTrue(codes.indexOf(205) < codes.indexOf(201));
        assertFalse(codes.contains(208));
        assertFalse("the size did not change", codes.contains(207));
    }

    @Test
    public void pausesResumesAndStops() throws Exception {
        // Counted before the start, so the final count shows the stop gave every port back.
        int free = freePorts();
        mc.startRemotePlayBackTask(SERIAL, start, stop);
        assertNotNull(handler.await(205, 5000));
        mc.pauseRemotePlayBackTask();
        assertEquals(EZRemotePlayBack.STAT_PAUSE, player().getPlayBackStatus());
        // In the pause the OSD time must hold still, and no 201 may arrive.
        assertTrue(PlayHarness.awaitSteady(() -> mc.getOSDTime().getTimeInMillis(), 5000));
        assertFalse("the range played on in the pause", handler.codes().contains(201));
        mc.resumeRemotePlayBackTask();
        assertEquals(EZRemotePlayBack.STAT_PLAY, player().getPlayBackStatus());
        assertNotNull(handler.await(201, 5000));

        mc.stopRemotePlayBackTask();
        assertEquals(EZRemotePlayBack.STAT_STOP, player().getPlayBackStatus());
        assertNull(mc.getOSDTime());
        assertEquals("the stop frees every decoder port", free, freePorts());
    }

    /** How many decoder ports are free now. */
    private static int freePorts() {
        Player player = AppManager.getInstance().getPlaySDKInstance();
        List<Integer> taken = new ArrayList<Integer>();
        // Calls b until it returns -1 and then passes each value back to a, so the count is taken
        // without keeping anything.
        for (int port; (port = player.b()) != -1; ) {
            taken.add(port);
        }
        for (int port : taken) {
            player.a(port);
        }
        return taken.size();
    }

    @Test
    public void reportsOsdTimeAndFoundFiles() throws Exception {
        Calendar osd = startAndAwaitPicture();
        // The OSD time must lie in [start, stop).
        assertTrue(osd.getTimeInMillis() >= start.getTimeInMillis());
        assertTrue(osd.getTimeInMillis() < stop.getTimeInMillis());
        List<RemoteFileInfo> files = mc.getRemoteFileInfoList();
        // One file found, spanning exactly the requested range.
        assertEquals(1, files.size());
        assertEquals(start.getTimeInMillis(), files.get(0).getStartTime().getTimeInMillis());
        assertEquals(stop.getTimeInMillis(), files.get(0).getStopTime().getTimeInMillis());
        assertNotNull(handler.await(201, 5000));
        // After the 201, the OSD time equals the range end in whole seconds.
        assertEquals(stop.getTimeInMillis() / 1000, mc.getOSDTime().getTimeInMillis() / 1000);
    }

    @Test
    public void switchesSound() throws Exception {
        assertNotNull(startAndAwaitPicture());
        mc.closeSound();
        assertFalse(player().isSoundOpen());
        mc.openSound();
        assertTrue(player().isSoundOpen());
    }
}
