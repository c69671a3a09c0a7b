/*
 * Runs the SDK initialization check off the main thread. doInBackground builds a GET URL from the
 * server base plus appId, appSecretKey, a fixed version and the device type, fetches it through
 * JSONLoader, and checks the JSON reply step by step, returning a small integer status. On success
 * it stores the server's deviceId, but only when none is stored yet, along with the app
 * credentials in the given SharedPreferences. onPostExecute then runs on the main thread and turns
 * that status into a callback and a log line. The caller must pass appId and appSecretKey as the
 * first two execute arguments.
 */
package com.dalvivo.cocoarsdk.task;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.COCOARSDKInitCallback;
import com.dalvivo.cocoarsdk.util.JSONLoader;
import com.dalvivo.cocoarsdk.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化SDK后台数据检验异步任务类
 */

public class InitTask extends AsyncTask<String, Void, Integer> {
    private COCOARSDKInitCallback initCallback;
    private SharedPreferences sharedPreferences;
    private File keyFile;

    public InitTask(File keyFile, COCOARSDKInitCallback initCallback, SharedPreferences sharedPreferences) {
        this.initCallback = initCallback;
        this.sharedPreferences = sharedPreferences;
        this.keyFile = keyFile;
    }

    @SuppressLint("ApplySharedPref") @Override
    protected Integer doInBackground(String... params) {
        String appId = params[0];
        String appSecretKey = params[1];

        String requestUrl = COCOARSDK.getServer_url() + "initWithSDK.htm";
        requestUrl += "?appId=" + appId;
        requestUrl += "&appSecretKey=" + appSecretKey;
        requestUrl += "&version=132";
        requestUrl += "&deviceType=android";

        JSONLoader getJson = new JSONLoader();
        String result = getJson.getJasonString(requestUrl);
        // A null or empty body from JSONLoader counts as a failed request, status 0.
        if(TextUtils.isEmpty(result)) {
            return 0; // request error
        }

        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject(result);
        } catch (JSONException e) {
        }
        // A parse failure leaves resultObj null, which maps to status 1.
        if (resultObj == null) {
            return 1; // JSON error
        }
        // optInt yields 0 when result_code is missing or not numeric, so such replies fall into
        // status 2 like any code other than 1.
        int resultCode = resultObj.optInt("result_code");
        if (resultCode != 1) {
            return 2; // 业务报错
        }
        String deviceId = null;
        // A missing level anywhere in result_data.app_info.deviceId throws JSONException and
        // leaves deviceId null, which gives status 5.
        try {
            JSONObject resultDataObj = resultObj.getJSONObject("result_data");
            JSONObject appInfoObj = resultDataObj.getJSONObject("app_info");
            deviceId = appInfoObj.getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            return 5; // device_id error
        }
        // 保存至本地配置文件中
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 添加设备ID值
        String localDiviceId = sharedPreferences.getString("KEY_DEVICE_ID", null);
        // 本地存储的ID为空时才存入，已有ID时不覆盖
        if (TextUtils.isEmpty(localDiviceId)) {
            editor.putString("KEY_DEVICE_ID", deviceId);
        }
        // 顺便存储一下本次请求的APP信息值
        editor.putString("APP_ID", appId);
        editor.putString("APP_SECRETKEY", appSecretKey);
        // commit writes synchronously, which is acceptable because doInBackground runs on a worker
        // thread. APP_ID and APP_SECRETKEY are overwritten on each success, while KEY_DEVICE_ID
        // keeps the first stored value.
        editor.commit();
        // success
        return 6;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Status 6 reports success. Statuses below 6 report failure code 1003 and then log a
        // matching message, so status 5 logs "DeviceId error". Other values reach the inner
        // default and return without logging.
        switch (result) {
            case 6:
                initCallback.onSuccess();
                break;
            default:
                if(result < 6) {
                    initCallback.onFailure(1003);
                }
                String errStr = "";
                switch (result) {
                    case 0:
                        errStr = "request error";
                        break;
                    case 1:
                        errStr = "JSON error";
                        break;
                    case 2:
                        errStr = "Business error";  // 服务器返回业务错误
                        break;
                    case 3:
                        errStr = "License error";
                        break;
                    case 4:
                        errStr = "Save error";
                        break;
                    case 5:
                        errStr = "DeviceId error";
                        break;
                    default:
                        return;
                }
                LogUtil.e(errStr);
                break;
        }
    }
}
