/*
 * Fetches one ARO description from the server on a background thread, checks it, and reports
 * either the parsed AroInfo or a numeric status to the HttpCallback. doInBackground tests
 * connectivity, requests the JSON, screens result_code, parses the JSON with AroJson and validates
 * type-specific fields. It leaves aroInfo and status for onPostExecute to read. TaskManager gets
 * started() before the work and completed() after it, and cancel() raises a flag that halts
 * retries and silences the callback.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.json.AroJson;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.JSONLoader;
import com.dalvivo.cocoarsdk.util.NetworkUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取ARO的信息
 */
public class GetAroInfoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

	private Context mContext;
	private String aroId;
	private String markerId;
	/**
	 * Failure code passed to onError: 4001 with no network, 4002 for empty or invalid data, 4003
	 * for result_code "302", 4004 when AroJson returns null, and 4005 when cancelled after a valid
	 * response.
	 */
	private int status;
	private String optionId;
	private String aroJson;
	private boolean isCancel;
	private AroInfo aroInfo;
	private HttpCallback<AroInfo> aroInfoHttpCallback;
	private TaskManager taskManager;
	/**
	 * Holds the loader of the current attempt and is replaced on each retry, so cancel() can abort
	 * the request in flight.
	 */
	private JSONLoader jsonLoader;
	private String targetId;

	public GetAroInfoTask(Context mContext, String aroId, String markerId, String targetId, String optionId, TaskManager taskManager,
	                      HttpCallback<AroInfo> aroInfoHttpCallback) {
		this.mContext = mContext;
		this.aroId = aroId;
		this.markerId = markerId;
		this.targetId = targetId;
		this.optionId = optionId;
		this.taskManager = taskManager;
		this.aroInfoHttpCallback = aroInfoHttpCallback;
	}

	/**
	 * The loop ends at the first non-null body or once isCancel is set, so the method returns null
	 * when every attempt failed or cancel came first.
	 */
	private String getSdkAroJson(String aroId, String markerId, String targetId) {
		String aroJson = null;
		String url = COCOARSDK.getServer_url() + "getAROWithSDK.htm?"
				+ "appId=" + COCOARSDK.getFARAccessId()
				+ "&appSecretKey=" + COCOARSDK.getFARSecretKey()
				+ "&aroId=" + aroId
				+ "&markerId=" + markerId
				+ "&targetId=" + targetId
				+ "&deviceType=Android"
				+ "&deviceId=" + COCOARSDK.getDeviceId()
				+ "&version=132";
		// 最多重试3次
		for (int i = 0; i < 3; i++) {
			if (isCancel) {
				break;
			}
			jsonLoader = new JSONLoader();
			aroJson = jsonLoader.getJasonString(url);
			if (aroJson != null) {
				break;
			}
		}
		return aroJson;
	}

	/**
	 * Only reached with a non-empty aroJson. It returns true only for result_code "302"; JSON that
	 * fails to parse counts as false, so the caller goes on to AroJson.
	 */
	private boolean isScanTimesEnough() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(aroJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			String resultCode = jsonObject.optString("result_code");
			return TextUtils.equals(resultCode, "302");
		} else {
			return false;
		}
	}

	/**
	 * onPostExecute still runs after this, since the AsyncTask itself is not cancelled, but it
	 * returns before any callback.
	 */
	@Override
	public void cancel() {
		isCancel = true;
		if (jsonLoader != null) {
			jsonLoader.cancel();
		}
		onCancelled();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		// Matched by completed() in onPostExecute, with or without a network.
		taskManager.started();
		if (NetworkUtil.isConnected(mContext)) {
			// The option id rides on the marker id for the request only. For example, "m1" plus
			// "_2" sends markerId=m1_2, while aroInfo.markerId later gets plain "m1".
			aroJson = getSdkAroJson(aroId, markerId + optionId, targetId);
			if (TextUtils.isEmpty(aroJson)) {

				status = 4002;

			} else if (isScanTimesEnough()) { // 判断扫描次数

				status = 4003;

			} else {
				aroInfo = AroJson.getAroInfo(aroJson);
				// The next test passes only a known ARO type. Video, image, gif, static 3D, sound
				// and dynamic 3D also need a non-empty aroURL, a web link needs a linkAddress, and
				// text needs neither.
				if (aroInfo == null) {

					status = 4004;

				} else if ((TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)
						|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF))
						&& (!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)
						&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)
						&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)
						&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)
						&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)
						&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)
						|| !TextUtils.isEmpty(aroInfo.aroURL))
						&& (!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)
						|| !TextUtils.isEmpty(aroInfo.linkAddress))) {
					aroInfo.markerId = markerId;
					if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)
							|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)) {
						aroInfo.lastPlayTime = TimeUtil.getCurrentTime(FARConstants.YMDHMS);
					}

					if (!isCancel) {
						success = true;
					} else {
						status = 4005;
					}

				} else {
					status = 4002;
				}
			}
		} else {
			status = 4001;
		}

		return success;
	}

	@Override
	public void executeAction() {
		// AsyncTask lets execute() run once per instance, so each request needs a fresh task.
		execute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Called before the cancel check so that every started() is paired, even for cancelled
		// tasks.
		taskManager.completed();
		if (isCancel) {
			return;
		} else if (result) {
			aroInfoHttpCallback.onSuccess(aroInfo);
		} else {
			aroInfoHttpCallback.onError("", status);
		}
		super.onPostExecute(result);
	}
}
