/*
 * Fetches a token from the getToken endpoint on the configured domain in the background and, on
 * the UI thread, builds a stamp URL from the token and the query part of linkAddress for the
 * callback. A stored end-user UUID is reused; when none is stored, the one in the response is
 * saved and used. onPreExecute creates the loader and token URL that doInBackground reads, and
 * cancelling stops the loader.
 */
package com.dalvivo.cocoarsdk.scan.task.stanlly;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class StanllyOpenTask extends AsyncTask<Void, Void, String> {
    public String linkAddress;
    private WeakReference<Context> weakReference;
    private StanllyJsonLoader stanllyJsonLoader;
    private String tokenUrl;
    private String endUserUuid;
    private checkCallBack callBack;

    public StanllyOpenTask(Context context, String linkAddress, checkCallBack checkCallBack) {
        this.weakReference = new WeakReference<>(context);

        this.linkAddress = linkAddress;
        this.callBack = checkCallBack;

    }

    @Override
    protected String doInBackground(Void... params) {
        String token = "";

        // Any failure to parse the response lands in the catch and yields a null token.
        String stanllyString = this.stanllyJsonLoader.getJasonString(tokenUrl);
        endUserUuid = COCOARSDK.getEnd_user_uuid(weakReference.get());

        try {
            JSONObject jsonObject = new JSONObject(stanllyString);
            // optString gives an empty string when the key is absent, so a response without a
            // token still counts as success.
            token = jsonObject.optString("token");
            if (TextUtils.isEmpty(endUserUuid)) {
                endUserUuid = jsonObject.optString("end_user_uuid");
                COCOARSDK.setEnd_user_uuid(weakReference.get(), endUserUuid);
            }

        } catch (Exception e) {
            //token获取失败
            e.printStackTrace();
            // onPostExecute reports the failure on the UI thread.
            token = null;
        }

        return token;
    }

    @Override
    protected void onCancelled() {
        if (stanllyJsonLoader != null) {
            stanllyJsonLoader.cancel();
        }

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String token) {
        super.onPostExecute(token);
        if (token == null) {
            this.callBack.onFailed();
            return;
        }
        // linkAddress must contain a question mark; the part after the first one and before any
        // second one is appended, e.g. a?x=1 gives STAMP_URL + token + /stamp_url/x=1.
        String callbackUrl = FARConstants.STAMP_URL + token + "/stamp_url/" + linkAddress.split("\\?")[1];
        if (!TextUtils.isEmpty(endUserUuid)) {
            callbackUrl += "?end_user_uuid=" + endUserUuid;
        }
        // 扫描后回调地址
        this.callBack.onSuccess(callbackUrl);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        stanllyJsonLoader = new StanllyJsonLoader();
        tokenUrl = "https://" + COCOARSDK.getStanllyDomain() + "/api/getToken";
    }
}
