/*
 * Tests live view wired the way a caller does it. An EZMediaCommunicatorImpl holding the device
 * and camera records goes into an EZMPParameter, an EZMediaControl is built from that with
 * Handler, surface and consumer, and tests reach the RealPlayerManager it exposes. play() rebuilds
 * all of this around a new Recorder, starts through startPlay or newDeviceStartPlay, and waits for
 * 126 and then 102 at 320x240. The tests cover route choice, stopping, sound, capture, recording,
 * zoom and OSD, ads, fill light, video level, camera facts, traffic and failure codes. tearDown
 * stops play and resets the system properties and every LocalInfo value the tests touch.
 */
package com.videogo.realplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.hik.stub.StreamFile;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaCommunicatorImpl;
import com.videogo.openapi.EZMediaControl;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.stub.PlatformServer;
import com.videogo.testsupport.PlayHarness;
import com.videogo.util.LocalInfo;
import com.videogo.widget.CustomRect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/** Live view as a caller joins it: EZMediaControl (play type 0) over RealPlayerManager, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RealPlayerManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PlatformServer platform = new PlatformServer();
    /**
     * Replaced on each play(); open() on its own keeps whichever Recorder is current.
     */
    private PlayHarness.Recorder handler = new PlayHarness.Recorder();
    private DeviceInfoEx device;
    private CameraInfoEx camera;
    private EZPlayDataConsumer consumer;
    private EZMediaControl mc;
    private RealPlayerManager rpm;

    @Before
    public void setUp() throws Exception {
        platform.start();
        LocalInfo.getInstance().setServAddr(platform.getAddress());
        LocalInfo.getInstance().setAccessToken("access-token");
        // The default stream for every test; tests that need a different length call useStream
        // again before play.
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 60);
        device = new DeviceInfoEx();
        device.setDeviceID("D100");
        device.setLocalDeviceIp("127.0.0.1");
        device.setLocalCmdPort(8000);
        device.setUserName("admin");
        device.setPassword("admin12345");
        device.setSupportV17(true);
        device.setVtmIp("127.0.0.1");
        device.setVtmPort(554);
        device.setPpvsAddr("127.0.0.1");
        device.setPpvsPort((short) 6000);
        camera = new CameraInfoEx();
        camera.setCameraID("C1");
        camera.setDeviceID("D100");
        camera.setChannelNo(1);
    }

    @After
    public void tearDown() {
        if (mc != null) {
            // mc is still null when a test fails before open(), hence the guard.
            mc.stopAllRealPlay();
        }
        platform.stop();
        System.clearProperty(StreamFile.PROP_FILE);
        System.clearProperty(StreamFile.PROP_INTERVAL);
        // failuresAreCodedAndALostStreamIsRetried sets this property to make the netsdk login
        // refuse the password; clearing it lets later logins succeed again.
        System.clearProperty("camerasdk.device.password");
        LocalInfo info = LocalInfo.getInstance();
        info.setServAddr(null);
        info.setAccessToken(null);
        info.setAdUrl(null);
        info.setDate(null);
        info.setTotleFlow(0);
        info.setCurFlow(0);
        info.setMonthFlow(0);
        info.setTodayFlow(0);
    }

    /** Builds the control as a caller does: records in the communicator, then Handler, surface, consumer. */
    private void open(SurfaceView view) {
        EZMediaCommunicatorImpl comm = new EZMediaCommunicatorImpl();
        comm.setDeviceInfoEx(device);
        comm.setCameraInfoEx(camera);
        EZMPParameter p = new EZMPParameter();
        // Play type 0 is the live-view path whose RealPlayerManager the tests reach through
        // getRealPlayerManager.
        p.mPlayType = 0;
        p.mEZCommunicator = comm;
        mc = new EZMediaControl(app, p, app);
        mc.setHandler(handler);
        // A null view leaves the surface unset; only advertShowsTheCameraImage passes a real
        // SurfaceView.
        mc.setPlaySurface(view == null ? null : view.getHolder());
        consumer = new EZPlayDataConsumer();
        mc.setDataConsumer(consumer);
        // Tests always read rpm from the control built by their latest open().
        rpm = mc.getRealPlayerManager();
    }

    /** Starts live view (through CAS when cas) and waits for the first picture: 126, then 102 320x240. */
    private void play(boolean cas) throws Exception {
        handler = new PlayHarness.Recorder(); // a packet in flight at the last stop may still show on the old one
        open(null);
        // With cas the start goes through newDeviceStartPlay, otherwise startPlay picks the route
        // from the device record; either call must return true.
        assertTrue(cas ? mc.newDeviceStartPlay() : mc.startPlay());
        // await returns null when 102 does not arrive within 5000 ms, which assertNotNull reports
        // as no first picture.
        int[] first = handler.await(102, 5000);
        assertNotNull("no first picture", first);
        assertEquals(126, (int) handler.codes().get(0));
        assertArrayEquals(new int[] {102, 320, 240}, first);
    }

    @Test
    public void startPlayShowsTheFirstPictureOnEachRoute() throws Exception {
        // LAN: automatic route with a working netsdk login
        play(false);
        // With no route named and a working login, the automatic choice must be PISA_INSIDE.
        assertEquals(RealPlayerManager.VIDEO_PLAY_TYPE_PISA_INSIDE, mc.getRealPlayType());
        mc.stopAllRealPlay();
        // P2P and RTSP through the VTDU: routes named by the device record
        int[] types = {RealPlayerManager.VIDEO_PLAY_TYPE_P2P, RealPlayerManager.VIDEO_PLAY_TYPE_RTSP};
        for (int type : types) {
            // setRealPlayType forces the route, and getRealPlayType must report that same type.
            device.setRealPlayType(type);
            play(false);
            assertEquals(type, mc.getRealPlayType());
            mc.stopAllRealPlay();
        }
        // The P2P or RTSP route must have asked the platform for a VTDU token at least once.
        assertTrue(platform.tokenRequests() > 0);
        // CAS: newDeviceStartPlay for a device in the LAN
        device.setRealPlayType(0);
        device.setInLan(1);
        play(true);
        assertEquals(RealPlayerManager.VIDEO_PLAY_TYPE_PISA_INSIDE, mc.getRealPlayType());
    }

    @Test
    public void stopEndsDeliveryAndFreesThePort() throws Exception {
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 1000); // 10 s, longer than the wait for the stop
        device.setInLan(1);
        play(true);
        // The first stop goes to the manager directly, the second through the control's
        // stopAllRealPlay.
        rpm.stopPlay(null);
        assertStopped();
        device.setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
        play(false);
        mc.stopAllRealPlay();
        assertStopped();
        device.setRealPlayType(0);
        device.setInLan(0);
        // Outside the LAN but marked as UPnP, the CAS start must take PISA_OUTSIDE.
        device.setInUpnp(1);
        play(true);
        assertEquals(RealPlayerManager.VIDEO_PLAY_TYPE_PISA_OUTSIDE, mc.getRealPlayType());
        rpm.stopPlay(null);
        assertStopped();
    }

    private void assertStopped() throws InterruptedException {
        assertTrue("data still delivered after the stop", PlayHarness.awaitSteady(rpm::getStreamFlow, 5000));
        // After a stop the consumer's port must be -1 and the manager's status 2.
        assertEquals(-1, consumer.getPlayPort());
        assertEquals(2, rpm.getStatus());
    }

    @Test
    public void soundFollowsOpenAndClose() throws Exception {
        play(false);
        // openSound on the manager and closeSound/openSound on the control must all change the
        // state that isSoundOpen reads.
        assertTrue(rpm.openSound());
        mc.closeSound();
        assertFalse(rpm.isSoundOpen());
        mc.openSound();
        assertTrue(rpm.isSoundOpen());
    }

    @Test
    public void captureWritesPictureAndThumbnail() throws Exception {
        open(null);
        try {
            // Capture before any play must throw InnerException coded 0.
            rpm.capturePicture(tmp.getRoot().getPath(), app.getResources(), 0);
            fail("capture before play");
        } catch (InnerException e) {
            assertEquals(0, e.getErrorCode());
        }
        play(false);
        File picture = new File(rpm.capturePicture(tmp.getRoot().getPath(), app.getResources(), 0));
        // The thumbnail is expected in a thumbnails subfolder, under the picture's own name.
        File thumbnail = new File(new File(picture.getParentFile(), "thumbnails"), picture.getName());
        assertTrue(isJpeg(Files.readAllBytes(picture.toPath())));
        assertTrue(thumbnail.length() > 0);
        assertTrue(isJpeg(rpm.getPictrue()));
    }

    private static boolean isJpeg(byte[] b) {
        // Masking with 0xff turns the signed bytes into 0..255 so they compare with 0xff and 0xd8,
        // the JPEG start marker; the length check guards the two reads.
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    @Test
    public void recordKeepsTheReceivedStream() throws Exception {
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 200);
        play(false);
        // startRecord returns the thumbnail path; video() derives the .mp4 file from it.
        File video = video(rpm.startRecord(tmp.getRoot().getPath(), app.getResources(), 0));
        assertTrue(PlayHarness.awaitMoreData(rpm::getStreamFlow));
        rpm.stopRecord();
        byte[] saved = Files.readAllBytes(video.toPath());
        assertTrue(saved.length > 1000);
        // The saved file must start with exactly the header that StreamFile builds for 320x240.
        assertArrayEquals(StreamFile.header(320, 240), Arrays.copyOf(saved, StreamFile.HEADER_LENGTH));
        // a converter that cannot write its file: 108 at the next packet (a CAS stream that has ended)
        mc.stopAllRealPlay();
        // A short stream over CAS; awaitSteady confirms it has ended before recording starts.
        PlayHarness.useStream(tmp.getRoot(), 320, 240, 20);
        device.setInLan(1);
        play(true);
        assertTrue(PlayHarness.awaitSteady(rpm::getStreamFlow, 5000));
        video = video(rpm.startRecord(tmp.getRoot().getPath(), app.getResources(), 0));
        // Replacing the video file with a directory of the same name leaves the converter nothing
        // it can write to.
        assertTrue(video.delete() && video.mkdir());
        // One 1032-byte packet fed to the consumer by hand makes the converter try to write, and
        // 108 must follow within 3000 ms.
        consumer.onDataCallBack(0, 0, 2, new byte[1032], 1032);
        assertNotNull(handler.await(108, 3000));
        rpm.stopRecord();
    }

    /** The video file beside the thumbnail path that startRecord returns. */
    private static File video(String thumbnail) {
        File t = new File(thumbnail);
        // F/thumbnails/x.jpeg becomes F/x.mp4: the parent of the thumbnails folder, with .jpeg
        // replaced by .mp4.
        return new File(t.getParentFile().getParentFile(), t.getName().replace(".jpeg", ".mp4"));
    }

    @Test
    public void zoomAndOsdTimeActOnThePlayingStream() throws Exception {
        play(false);
        CustomRect original = PlayHarness.rect(0, 0, 100, 100);
        // Zooms into a 200x200 region offset by -50; only completion is checked, and then the OSD
        // time must lie within 60 s of now.
        rpm.setDisplayRegion(false, original, PlayHarness.rect(-50, -50, 200, 200));
        Calendar osd = rpm.getOSDTime();
        assertNotNull(osd);
        assertTrue(Math.abs(osd.getTimeInMillis() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void advertShowsTheCameraImage() throws Exception {
        File ad = tmp.newFile("ad.png");
        try (OutputStream out = new FileOutputStream(ad)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        camera.setAdUrl("file://" + ad.getPath());
        open(new SurfaceView(app));
        assertTrue(mc.startAdPlay());
        mc.stopAdPlay();
    }

    @Test
    public void fillLightIsSetAndReadOverCas() throws Exception {
        open(null);
        // The fill light level set without any play must read back as 50.
        rpm.f1SetLight(50);
        assertEquals(50, rpm.f1GetLight());
    }

    @Test
    public void videoModeSetsTheLevelOnThePlatform() {
        open(null);
        rpm.setVedioMode(camera, RealPlayerManager.VIDEO_LEVEL_HD);
        // The platform keeps the level per device serial and channel, so D100 channel 1 must now
        // hold VIDEO_LEVEL_HD.
        assertEquals(RealPlayerManager.VIDEO_LEVEL_HD, platform.getVideoLevel("D100", 1));
    }

    @Test
    public void cameraFactsAndTrafficCounters() throws Exception {
        camera.setCapturePermission(1);
        camera.setPtzPermission(1);
        camera.setCapability("ptz");
        camera.setPrivacyPermission(1);
        device.setSupportPtzPrivacy(1);
        device.setSupportSsl(1);
        device.setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
        play(false);
        // Flags set to 1 on the camera and device records must be read back unchanged by the
        // manager after an RTSP play.
        assertEquals(1, rpm.getPtzPermission());
        assertEquals("ptz", rpm.getCapability());
        assertArrayEquals(new int[] {1, 1, 1},
                new int[] {rpm.getPrivacyPermission(), rpm.getSupportPtzPrivacy(), rpm.getSupportSsl()});
        assertEquals(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP, mc.getRealPlayType());
        assertTrue(mc.getType().contains("RTSP"));
        // getType must name the route, and an ending of '：0' (with the full-width colon) would
        // mean no play time was stamped.
        assertFalse("the play time is stamped", mc.getType().endsWith("：0"));
        long flow = rpm.getStreamFlow();
        assertTrue(flow > 0);
        // The stream is still running, so the total may exceed the flow sampled above; today's
        // flow must equal the total because tearDown zeroes both after every test.
        rpm.setStreamFlow();
        assertTrue(LocalInfo.getInstance().getTotleFlow() >= flow);
        assertEquals(LocalInfo.getInstance().getTotleFlow(), LocalInfo.getInstance().getTodayFlow());
    }

    @Test
    public void failuresAreCodedAndALostStreamIsRetried() throws Exception {
        // a refused login on the named LAN route
        System.setProperty("camerasdk.device.password", "other");
        // Naming PISA_INSIDE forces the LAN login, which the property above makes fail with
        // 330001.
        device.setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_PISA_INSIDE);
        open(null);
        try {
            mc.startPlay();
            fail("login refused");
        } catch (Exception e) {
            // The cast expects a BaseException; any other exception type fails the test with a
            // ClassCastException.
            assertEquals(330001, ((BaseException) e).getErrorCode());
        }
        // a refused CAS start (no serial in the stream request) falls back to RTSP
        device.setRealPlayType(0);
        device.setInLan(1);
        // The null serial is what the CAS start refuses; the play must still reach 102, now on the
        // RTSP route.
        device.setDeviceID(null);
        device.setOperationCode("op");
        device.setEncryptKey("key");
        play(true);
        assertEquals(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP, mc.getRealPlayType());
        // the stream is lost (RTSP message 258) and cannot be had again: retried, then 103
        System.clearProperty(StreamFile.PROP_FILE);
        consumer.onMessageCallBack(0, 258, 0, 0, 0);
        int[] failed = handler.await(103, 5000);
        assertNotNull(failed);
        assertEquals(340002, failed[1]);
        assertEquals(3, failed[2]);
    }
}
