/*
 * Fetches an ARO by id alone through the by-link endpoint, passing a caller-supplied date, and
 * returns the parsed AroInfo or a status code to an optional HttpCallback. doInBackground refuses
 * to start or finish while the activity's isOnPause flag is set, and reports 4005 in that case.
 * started() runs before the work and completed() in onPostExecute, and a cancelled task never
 * calls back.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.json.AroJson;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.JSONLoader;
import com.dalvivo.cocoarsdk.util.NetworkUtil;

/**
 * 通过链接获取ARO的信息
 */
public class GetCameraOnAroInfoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {
	public String aroId;
	public String markerId;
	private COCOARActivity activity;
	private String aroJson;

	/**
	 * Holds the webTime constructor argument, which is sent unchanged as the currentDate query
	 * parameter.
	 */
	private String currentDate;
	private boolean isCancel;
	private AroInfo aroInfo;
	private HttpCallback<AroInfo> aroInfoHttpCallback;
	private TaskManager taskManager;
	private int status;
	private JSONLoader jsonLoader;

	public GetCameraOnAroInfoTask(String aroId, String markerId, String webTime, TaskManager taskManager, COCOARActivity activity,
	                              HttpCallback<AroInfo> aroInfoCallback) {
		this.taskManager = taskManager;
		this.aroId = aroId;
		currentDate = webTime;
		this.markerId = markerId;
		this.activity = activity;
		aroInfoHttpCallback = aroInfoCallback;
	}

	/**
	 * Each pass makes a new loader so cancel() can reach the live one. The loop stops at the first
	 * non-null body or when isCancel is set, and returns null if no attempt succeeded.
	 */
	private String getAroJson(String aroId) {
		String json = null;
		String deviceId = COCOARSDK.getDeviceId();
		String url = COCOARSDK.getServer_url() + "getAROByLinkWithSDK.htm?" + "aroId=" + aroId + "&deviceId=" + deviceId + "&appId="
				+ COCOARSDK.getFARAccessId() + "&appSecretKey=" + COCOARSDK.getFARSecretKey() + "&deviceType=android"
				+ "&currentDate=" + currentDate + "&version=132";
		// 最多重试3次
		for (int i = 0; i < 3; i++) {
			if (isCancel) {
				break;
			}
			jsonLoader = new JSONLoader();
			json = jsonLoader.getJasonString(url);
			if (json != null) {
				break;
			}
		}
		return json;
	}

	/**
	 * Raises the flag and aborts the current loader; onPostExecute still runs later but returns
	 * without calling back.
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
		taskManager.started();
		if (!NetworkUtil.isConnected(activity)) {
			status = 4001;
		} else if (activity.isOnPause) {
			status = 4005;
		} else {
			aroJson = getAroJson(aroId);
			if (TextUtils.isEmpty(aroJson)) {
				status = 4002;
			} else {
				aroInfo = AroJson.getAroInfo(aroJson);
				if (aroInfo == null) {
					status = 4002;
				} else {
					aroInfo.markerId = markerId;
					// Accepts only a known ARO type, and demands a non-empty aroURL for video,
					// image, gif, static 3D, sound and dynamic 3D; text and web link pass without
					// further checks here. Any rejection, like a null parse, gives 4002.
					if ((TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)
							|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)
							|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)
							|| TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D))
							&& (!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO) && !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)
							&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF) && !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)
							&& !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND) && !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)
							|| !TextUtils.isEmpty(aroInfo.aroURL))) {
						if (!isCancel && !activity.isOnPause) {
							success = true;
						} else {
							status = 4005;
						}
					} else {
						status = 4002;
					}
				}
			}
		}
		return success;
	}

	@Override
	public void executeAction() {
		execute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		taskManager.completed();
		if (isCancel) {
			return;
		}
		// The callback may be null; then the result is dropped, though completed() has already
		// run.
		if (result && aroInfoHttpCallback != null) {
			aroInfoHttpCallback.onSuccess(aroInfo);
		} else if (aroInfoHttpCallback != null) {
			aroInfoHttpCallback.onError("", status);
		}
		super.onPostExecute(result);
	}

}
