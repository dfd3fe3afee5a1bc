/*
 * Tests EZMediaCommunicatorImpl over real DeviceInfoEx and CameraInfoEx records. It covers
 * building stream info from the records and the CAS setters, a netsdk login and a refused
 * password, taking VTDU tokens from a local PlatformServer, and lookup in DeviceManager. setUp
 * points LocalInfo at the started platform with an access token and clears OblatixAPI's token
 * cache. tearDown logs the device out and undoes each of these steps, because LocalInfo and
 * OblatixAPI are singletons.
 */
package com.videogo.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.exception.HCNetSDKException;
import com.videogo.stub.PlatformServer;
import com.videogo.util.LocalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job C1: the communicator over real device and camera records, the netsdk and the platform. */
@RunWith(RobolectricTestRunner.class)
public class EZMediaCommunicatorImplTest {

    /**
     * JUnit makes a new instance for every test method, so these records start fresh in each test.
     */
    private final DeviceInfoEx device = new DeviceInfoEx();
    private final CameraInfoEx camera = new CameraInfoEx();
    private final EZMediaCommunicatorImpl comm = new EZMediaCommunicatorImpl();
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        device.setDeviceID("C1SERIAL");
        camera.setChannelNo(2);
        comm.setDeviceInfoEx(device);
        comm.setCameraInfoEx(camera);
        platform = new PlatformServer();
        platform.start();
        LocalInfo.getInstance().setServAddr(platform.getAddress());
        LocalInfo.getInstance().setAccessToken("at-c1");
        // Clearing the cached tokens lets platform.tokenRequests() start counting from zero.
        OblatixAPI.getInstance().clearVtduTokens();
    }

    @After
    public void tearDown() {
        device.logout();
        OblatixAPI.getInstance().clearVtduTokens();
        LocalInfo.getInstance().setServAddr(null);
        LocalInfo.getInstance().setAccessToken(null);
        platform.stop();
    }

    @Test
    public void buildsStreamInfoFromTheRecords() {
        comm.setCasIp("127.0.0.1");
        comm.setCasPort(6500);
        comm.setOperationCode("op");
        comm.setEncryptKey("key");
        // Stream type 1 with the last flag false; serial and channel come from the device and
        // camera records, while the CAS address, operation code and key come from the setters
        // above.
        ST_STREAM_INFO info = comm.getStreamInfo(comm.getChannelNo(), 1, false);
        assertEquals("C1SERIAL", info.szDevSerial);
        assertEquals(2, info.iChannelNumber);
        assertEquals(1, info.iStreamType);
        assertEquals("127.0.0.1", info.szCasServerIP);
        assertEquals(6500, info.iCasServerPort);
        assertEquals("op", info.szOperationCode);
        assertEquals("key", info.szKey);
    }

    @Test
    public void logsInAndRefusesWrongPassword() throws Exception {
        device.setLocalDeviceIp("127.0.0.1");
        device.setLocalCmdPort(8000);
        comm.setUserName("admin");
        comm.setPassword("admin12345");
        assertTrue(comm.getLoginID(false) >= 0);
        comm.logout();

        // After the logout, a login with the wrong password must throw HCNetSDKException coded
        // NET_SDK_ERROR_BASE + 1.
        comm.setPassword("wrong");
        try {
            comm.getLoginID(true);
            fail("a wrong password must be refused");
        } catch (HCNetSDKException e) {
            assertEquals(DeviceInfoEx.NET_SDK_ERROR_BASE + 1, e.getErrorCode());
        }
    }

    @Test
    public void takesVtduTokensAndFetchesAfterClear() throws Exception {
        // Two calls return different tokens while the platform sees a single request, so one fetch
        // supplies several tokens that are handed out one per call.
        String first = comm.getVtduToken(2);
        String second = comm.getVtduToken(2);
        assertNotEquals(first, second);
        assertEquals(1, platform.tokenRequests());
        // After the clear, the next call must go back to the platform, which brings the request
        // count to 2.
        comm.clearVtduTokens();
        comm.getVtduToken(2);
        assertEquals(2, platform.tokenRequests());
    }

    @Test
    public void findsHeldDevice() throws Exception {
        // The device must be registered with the DeviceManager singleton so that lookup by serial
        // returns this very object.
        DeviceManager.getInstance().addDeviceInfoEx(device);
        assertSame(device, comm.getDeviceInfoExById("C1SERIAL"));
    }
}
