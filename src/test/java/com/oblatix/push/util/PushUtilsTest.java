/*
 * Robolectric tests of PushUtils and the classes around it, covering stored push settings, the
 * cached device id, the push log and its upload, the PushService intents and the back-off table.
 * Each test sets the static AppConfig key and secret in setUp, and tearDown clears them and
 * restores the server address, the back-off count and any stub server. The upload tests point
 * SERVER_ADDRESS at a local PushServer started in the test and poll with PlayHarness, because the
 * log is saved and uploaded off the test thread.
 */
package com.oblatix.push.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.cloud.push.sdk.AppConfig;
import com.cloud.push.sdk.service.PushService;
import com.cloud.push.sdk.stub.PushServer;
import com.videogo.testsupport.PlayHarness;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs U1 to U5: push settings, device id, push log and its upload, service control, back-off. */
@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    private Application app;
    private PushServer server;
    /**
     * JUnit builds a new instance for each test, so this captures the address before the test
     * changes it, and tearDown puts it back.
     */
    private final String savedAddress = AppConfig.SERVER_ADDRESS;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getAppKey is expected to return this key, and the upload test builds its expected
        // Authorization header from this key and secret.
        AppConfig.APP_KEY = "key";
        AppConfig.APP_SECRET = "secret";
    }

    @After
    public void tearDown() {
        AppConfig.APP_KEY = null;
        AppConfig.APP_SECRET = null;
        AppConfig.SERVER_ADDRESS = savedAddress;
        // Resets the count so a back-off value set in one test does not carry into the next.
        BackoffCounter.setCount(0);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void settingsReadBackWhatWasWritten() {
        assertFalse(PushUtils.isRegistered(app));
        PushUtils.setClientId(app, "cid");
        PushUtils.setMqtts(app, "ssl://127.0.0.1:8883");
        assertTrue(PushUtils.isRegistered(app));
        PushUtils.setLoginTicket(app, "t-old");
        PushUtils.setLoginTicketValue(app, "t-new");
        assertEquals("t-old", PushUtils.getLoginTicket(app));
        assertEquals("t-new", PushUtils.getNewLoginTicket(app));
        assertEquals("key", PushUtils.getAppKey(app));
    }

    @Test
    public void deviceIdIsBuiltOnceAndCached() {
        // The id is changed after the first call, and the same id is still expected, so the first
        // result must be cached.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "androidA");
        String id = PushUtils.getDeviceId(app);
        assertTrue(id.contains("androidA"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "androidB");
        assertEquals(id, PushUtils.getDeviceId(app));
    }

    @Test
    public void logIsAppendedReadDeletedAndUploaded() throws Exception {
        PushUtils.writeLog(app, "a;");
        PushUtils.handleLog(app, "b;");
        // An empty entry adds nothing, so the call is expected to return everything appended so
        // far, "a;b;".
        assertEquals("a;b;", PushUtils.handleLog(app, ""));
        PushUtils.deleteLog(app);
        assertNull(PushUtils.readLog(app));

        server = new PushServer();
        server.start();
        AppConfig.SERVER_ADDRESS = server.getAddress();
        // Basic authorization is the Base64 of "key:secret", matching the values from setUp.
        server.setExpectedAuthorization("Basic "
                + Base64.getEncoder().encodeToString("key:secret".getBytes(StandardCharsets.UTF_8)));
        PushUtils.setClientId(app, "cid");
        PushUtils.saveLogAsync(app, "up;");
        // The save happens asynchronously, so the test polls for up to 5000 ms until the log
        // appears.
        PlayHarness.await(() -> PushUtils.readLog(app) != null, 5000);
        PushUtils.uploadLogIfReady(app);
        PlayHarness.await(() -> PushUtils.readLog(app) == null, 5000);
        assertNull(PushUtils.readLog(app));
        // Exactly one post is expected, and it must carry the saved entry.
        assertEquals(1, server.getPosts().size());
        assertTrue(server.getPosts().get(0).contains("up;"));
    }

    @Test
    public void logIsKeptWhenServerRefusesOrIsDown() throws Exception {
        server = new PushServer();
        server.start();
        AppConfig.SERVER_ADDRESS = server.getAddress();
        PushUtils.setClientId(app, "cid");
        PushUtils.writeLog(app, "keep;");
        server.setRefuse(true);
        // run is called directly, so the test checks the outcome synchronously: the log must
        // survive both a refusal and a stopped server.
        new LogUploadTask(app).run();
        assertEquals("keep;", PushUtils.readLog(app));
        server.stop();
        new LogUploadTask(app).run();
        assertEquals("keep;", PushUtils.readLog(app));
    }

    @Test
    public void serviceCallsReachPushServiceWithTheirAction() {
        PushUtils.startService(app);
        PushUtils.startRegistration(app);
        PushUtils.startPushService(app);
        PushUtils.subscribePrivateTopic(app);
        PushUtils.stopPushService(app);
        // The null entry is for startService, which is expected to send no action, and the order
        // matches the order of the calls above.
        String[] actions = {null, "MqttService.REGIST", "MqttService.START", "MqttService.PRIVATE_SUB",
                "MqttService.STOP"};
        for (String action : actions) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
            assertEquals(action, intent.getAction());
        }
    }

    @Test
    public void waitingTimeFollowsTableAndMd5IsHex() {
        // Each row pairs a counter value with its expected waiting time, for example 3 and 4 both
        // give 30.
        int[][] table = {{0, 0}, {3, 30}, {4, 30}, {6, 60}, {10, 180}, {20, 600}, {30, 1200}};
        for (int[] row : table) {
            BackoffCounter.setCount(row[0]);
            assertEquals(row[1], BackoffCounter.getWaitingTime());
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PushUtils.computeMd5("abc"));
    }
}
