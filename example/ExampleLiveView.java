import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hik.stub.StreamFile;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaCommunicatorImpl;
import com.videogo.openapi.EZMediaControl;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.realplay.RealPlayerManager;
import com.videogo.stub.PlatformServer;
import com.videogo.util.LocalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's short example: live view of one camera through EZMediaControl on the stand-ins,
 * with a capture and a few seconds of recording. Run it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleLiveView {

    @Test
    public void liveView() throws Exception {
        // The host's part: the stand-in platform on 127.0.0.1, a stream file, and the settings.
        PlatformServer platform = new PlatformServer();
        platform.start();
        File dir = new File("target", "example");
        dir.mkdirs();
        File stream = new File(dir, "camera.stream");
        // 250 × 20 ms = 5000 ms, the 5 s noted here. The interval property below repeats the same
        // 20.
        StreamFile.write(stream, 640, 360, 250, 20); // 5 s of stream
        System.setProperty("camerasdk.stream.file", stream.getPath());
        System.setProperty("camerasdk.stream.interval", "20");
        System.setProperty("camerasdk.platform.address", platform.getAddress());
        LocalInfo.getInstance().setAccessToken("example-access-token");

        // The device and camera records, as the app holds them.
        DeviceInfoEx device = new DeviceInfoEx();
        device.setDeviceID("D0001");
        device.setSupportV17(true);
        device.setVtmIp("127.0.0.1");
        device.setVtmPort(554);
        device.setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
        CameraInfoEx camera = new CameraInfoEx();
        camera.setCameraID("C0001");
        camera.setDeviceID("D0001");
        camera.setChannelNo(1);
        EZMediaCommunicatorImpl communicator = new EZMediaCommunicatorImpl();
        communicator.setDeviceInfoEx(device);
        communicator.setCameraInfoEx(camera);

        // Live view: play type 0, a Handler, a surface (none here) and the data consumer.
        Application app = RuntimeEnvironment.getApplication();
        EZMPParameter parameter = new EZMPParameter();
        parameter.mPlayType = 0;
        parameter.mEZCommunicator = communicator;
        EZMediaControl control = new EZMediaControl(app, parameter, app);
        final List<String> codes = new ArrayList<String>();
        // The Handler sits on the main looper, and Robolectric runs that looper only when the test
        // idles it. That is why every wait goes through waitOnMainLooper, and why the plain
        // ArrayList is only touched from the test thread.
        control.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Code 102 is logged with its two arguments; every other code is logged as its
                // number alone.
                codes.add(msg.what == 102 ? "102 (" + msg.arg1 + "x" + msg.arg2 + ")" : String.valueOf(msg.what));
            }
        });
        control.setPlaySurface(null);
        control.setDataConsumer(new EZPlayDataConsumer());
        control.startPlay();
        // The loop gives up after 250 rounds of 20 ms or more, so at least 5 s. It stops early
        // once two codes are in, and nothing afterwards checks which codes arrived.
        for (int i = 0; i < 250 && codes.size() < 2; i++) {
            waitOnMainLooper(20); // until 126 and 102 arrived
        }

        // Capture, then record two seconds, then stop.
        RealPlayerManager manager = control.getRealPlayerManager();
        String picture = manager.capturePicture(dir.getPath(), app.getResources(), 0);
        File thumbnail = new File(manager.startRecord(dir.getPath(), app.getResources(), 0));
        // This both sleeps and idles, so the recording runs at least 2000 ms while Handler
        // messages keep being delivered.
        waitOnMainLooper(2000);
        manager.stopRecord();
        // The record is expected two directories above the returned thumbnail, under the same name
        // ending in .mp4. For example, dir/a/b/1.jpeg gives dir/1.mp4.
        File record = new File(thumbnail.getParentFile().getParentFile(), thumbnail.getName().replace(".jpeg", ".mp4"));
        control.stopAllRealPlay();
        platform.stop();

        System.out.println("Handler codes: " + codes);
        System.out.println("Picture: " + picture + " (" + new File(picture).length() + " bytes)");
        System.out.println("Record: " + record + " (" + record.length() + " bytes)");
    }

    /** Lets the main looper deliver the Handler's messages for the given time. */
    private static void waitOnMainLooper(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Because this is a do-while, the looper is idled at least once, even when ms is 0.
        do {
            ShadowLooper.idleMainLooper();
            // The sleep gives the other threads time to run between two idles.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
