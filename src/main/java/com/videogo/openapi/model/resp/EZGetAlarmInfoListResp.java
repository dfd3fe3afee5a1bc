/*
 * Turns the alarm list response into EZAlarmInfo objects. paser first lets the inherited paserCode
 * check the response and returns null when it fails; otherwise it reads the alarmList array and
 * hands it to optAlarmInfoList, which builds one EZAlarmInfo per array element. The static method
 * can also be called on its own with any array.
 */
package com.videogo.openapi.model.resp;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZAlarmInfo;
import com.videogo.openapi.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取报警信息请求返回体
 * 
 */
public class EZGetAlarmInfoListResp extends BaseResponse {
	public static final String ALARMLIST = "alarmList";
	public static final String COUNT = "count";
	
	/**
	 * 报警id
	 */
	public static final String ALARMID = "alarmId";
	/**
	 * 报警名称
	 */
	public static final String ALARMNAME = "alarmName";
	/**
	 * 通道号
	 */
	public static final String ALARM_CHANNEL_NO = "channelNo";
	/**
	 * 报警类型
	 */
	public static final String ALARMTYPE = "alarmType";
	/**
	 * 报警图片url
	 */
	public static final String ALARMPICURL = "alarmPicUrl";
	/**
	 * 报警时间
	 */
	public static final String ALARMSTART = "alarmStart";
	/**
	 * 该告警是否已加密
	 */
	public static final String ALARM_IS_ENCRYPT = "isEncrypt";

	/**
	 * Key names read only while parsing each alarm object.
	 */
	private static final String DEVICESERIAL = "deviceSerial";
	private static final String isCheckedKey = "isChecked";
	private static final String preTimeKey = "preTime";
	private static final String delayTimeKey = "delayTime";
	private static final String alarmNameKey = "alarmName";

	@Override
	public Object paser(String jsonStr) throws BaseException, JSONException {
		if (paserCode(jsonStr)) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A missing alarmList gives a null array, which yields an empty list, not null.
			return optAlarmInfoList(jsonObject
					.optJSONArray(ALARMLIST));
		} else {
			return null;
		}
	}

	public  static List<EZAlarmInfo> optAlarmInfoList(JSONArray jsonArray)
			throws JSONException {

		List<EZAlarmInfo> alarmInfoList = new ArrayList<EZAlarmInfo>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); ++i) {
				EZAlarmInfo alarmInfo = new EZAlarmInfo();
				// A non-object element throws JSONException and ends the whole parse.
				JSONObject alarmJsonObj = jsonArray.getJSONObject(i);

				// Missing keys fall back to "" for the optString reads and 0 for the optInt reads.
				alarmInfo.setAlarmId(alarmJsonObj.optString(ALARMID));
				alarmInfo.setAlarmName(alarmJsonObj.optString(ALARMNAME));
				alarmInfo.setAlarmType(alarmJsonObj.optInt(ALARMTYPE, 0));
				alarmInfo.setAlarmPicUrl(alarmJsonObj.optString(ALARMPICURL));
				alarmInfo.setAlarmStartTime(alarmJsonObj.optString(ALARMSTART));
				alarmInfo.setChannelNo(alarmJsonObj.optInt(ALARM_CHANNEL_NO));
				// True only when isEncrypt is exactly 1; 0, 2 or a missing key give false.
				alarmInfo.setAlarmIsEncyption(alarmJsonObj.optInt(ALARM_IS_ENCRYPT) == 1);
				alarmInfo.setIsRead(alarmJsonObj.optInt(isCheckedKey));
				alarmInfo.setPreTime(alarmJsonObj.optInt(preTimeKey));
				alarmInfo.setDelayTime(alarmJsonObj.optInt(delayTimeKey));
				alarmInfo.setDeviceSerial(alarmJsonObj.optString(DEVICESERIAL));
				// Reads the alarmName key, the same one read for the alarm name above, so both get
				// the same value.
				alarmInfo.setDeviceName(alarmJsonObj.optString(alarmNameKey));
				alarmInfo.setCustomerType(alarmJsonObj.optString("customerType"));
				alarmInfo.setCustomerInfo(alarmJsonObj.optString("customerInfo"));
				alarmInfoList.add(alarmInfo);
			}
		}

		return alarmInfoList;
	}

}
