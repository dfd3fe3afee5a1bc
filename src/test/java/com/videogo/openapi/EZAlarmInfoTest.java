/*
 * Checks the EZAlarmInfo model three ways: parsing a JSON alarm-list response with
 * EZGetAlarmInfoListResp.paser, writing it to a Parcel and reading it back through CREATOR, and
 * copying it from an AlarmLogInfo. Each test builds its own input in place, so there is no shared
 * state or setup.
 */
package com.videogo.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.videogo.alarm.AlarmLogInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.model.resp.EZGetAlarmInfoListResp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs A1 (alarm-list parsing), A2 (Parcel round trip) and the copy from an AlarmLogInfo. */
@RunWith(RobolectricTestRunner.class)
public class EZAlarmInfoTest {

    @Test
    @SuppressWarnings("unchecked")
    public void parsesAlarmListAndRefusesErrorResponse() throws Exception {
        // One alarm; isEncrypt 1 must read back as true, and alarmName is expected to come back
        // through getDeviceName, as asserted below.
        String ok = "{\"resultCode\":\"200\",\"count\":1,\"alarmList\":[{\"alarmId\":\"a1\",\"alarmName\":\"door\","
                + "\"channelNo\":2,\"alarmType\":10000,\"alarmPicUrl\":\"http://127.0.0.1/p.jpg\","
                + "\"alarmStart\":\"2026-12-01 10:00:00\",\"isEncrypt\":1,\"isChecked\":1,\"deviceSerial\":\"D1\"}]}";
        // paser returns an Object, hence the unchecked cast to a list of EZAlarmInfo.
        List<EZAlarmInfo> list = (List<EZAlarmInfo>) new EZGetAlarmInfoListResp().paser(ok);
        assertEquals(1, list.size());
        EZAlarmInfo info = list.get(0);
        assertEquals("a1", info.getAlarmId());
        assertEquals(2, info.getChannelNo());
        assertEquals(10000, info.getAlarmType());
        assertTrue(info.getAlarmEncryption());
        assertEquals("D1", info.getDeviceSerial());
        assertEquals("door", info.getDeviceName());

        try {
            // A resultCode other than 200 must throw a BaseException whose error code is that
            // resultCode as a number, 10002 here.
            new EZGetAlarmInfoListResp().paser("{\"resultCode\":\"10002\",\"resultDes\":\"token expired\"}");
            fail("an error response must be refused");
        } catch (BaseException e) {
            assertEquals(10002, e.getErrorCode());
        }
    }

    @Test
    public void survivesParcelRoundTrip() {
        EZAlarmInfo info = new EZAlarmInfo();
        info.setAlarmId("a9");
        info.setAlarmName("motion");
        info.setChannelNo(3);
        // setAlarmIsEncyption sets the flag that getAlarmEncryption reads back.
        info.setAlarmIsEncyption(true);
        info.setPreTime(5);
        info.setDelayTime(7);
        info.setCustomerType("t");
        info.setCustomerInfo("i");
        info.setDeviceSerial("D9");
        info.setDeviceName("porch");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The read position must go back to 0 after writing; otherwise createFromParcel would
        // start reading at the end of the written data.
        parcel.setDataPosition(0);
        EZAlarmInfo back = EZAlarmInfo.CREATOR.createFromParcel(parcel);
        // recycle hands the Parcel back to Android's pool; the values already read into back keep
        // their state.
        parcel.recycle();
        assertEquals("a9", back.getAlarmId());
        assertEquals("motion", back.getAlarmName());
        assertEquals(3, back.getChannelNo());
        assertTrue(back.getAlarmEncryption());
        assertEquals(5, back.getPreTime());
        assertEquals(7, back.getDelayTime());
        assertEquals("t", back.getCustomerType());
        assertEquals("i", back.getCustomerInfo());
        assertEquals("D9", back.getDeviceSerial());
        assertEquals("porch", back.getDeviceName());
    }

    @Test
    public void copiesAlarmLogInfo() {
        AlarmLogInfo log = new AlarmLogInfo();
        log.setAlarmId("a5");
        log.setChannelNo(4);
        log.setIsRead(1);
        log.setAlarmEncryption(true);
        log.setDelayTime(9);
        log.setDeviceSerial("D5");
        log.setDeviceName("gate");
        log.setCustomerInfo("c");
        EZAlarmInfo info = new EZAlarmInfo();
        // copy is expected to take the id, channel, read flag, encryption, delay, serial, device
        // name and customer info from the log record.
        info.copy(log);
        assertEquals("a5", info.getAlarmId());
        assertEquals(4, info.getChannelNo());
        assertEquals(1, info.getIsRead());
        assertTrue(info.getAlarmEncryption());
        assertEquals(9, info.getDelayTime());
        assertEquals("D5", info.getDeviceSerial());
        assertEquals("gate", info.getDeviceName());
        assertEquals("c", info.getCustomerInfo());
    }
}
