/*
 * Sends the ARO id from params[0] to the server as a device visit record, along with the SDK
 * credentials and device id. The response is ignored, and a failed request is neither retried nor
 * reported.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.JSONLoader;

/**
 * 向服务器保存一下访问记录
 */
public class SaveDeviceAroTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		String aroId = params[0];

		String url = COCOARSDK.getServer_url() + "saveDeviceAROWithSDK.htm?" + "appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey="
				+ COCOARSDK.getFARSecretKey() + "&version=132" + "&deviceId=" + COCOARSDK.getDeviceId() + "&aroId=" + aroId;
		new JSONLoader().getJasonString(url);
		return null;
	}

}
