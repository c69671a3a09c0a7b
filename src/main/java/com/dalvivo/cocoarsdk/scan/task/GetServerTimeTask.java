/*
 * Asks the server for its current time and stores phone time minus server time, in milliseconds,
 * in the UserInfo singleton. A missing response or any parse failure is logged and leaves the
 * stored difference unchanged.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.util.JSONLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 向服务器获得当前时间
 */
public class GetServerTimeTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		String url = COCOARSDK.getServer_url() + "getSystemCurrentTimeWithSDK.htm?appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey="
				+ COCOARSDK.getFARSecretKey() + "&version=132" + "&deviceId=" + COCOARSDK.getDeviceId();
		String time = new JSONLoader().getJasonString(url);
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(time);
				JSONObject resultData = jsonObject.getJSONObject("result_data");
				time = resultData.getString("time");
				Date phoneNow = new Date();
				Date serverNow = format.parse(time);
				// The value is positive when the phone runs ahead. For example, phone 12:00:05
				// against server 12:00:00 gives 5000. The server string is read in the device's
				// default time zone.
				long differ = phoneNow.getTime() - serverNow.getTime();
				UserInfo.getInstance().setTimeDifference(differ);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
