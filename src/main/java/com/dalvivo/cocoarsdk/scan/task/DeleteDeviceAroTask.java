/*
 * Asks the server, from a background thread, to delete one ARO for this device: the first argument
 * is the ARO id, and it is appended with the SDK's server URL, app id and key and device id as
 * query parameters; the reply is loaded and then discarded.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.JSONLoader;

public class DeleteDeviceAroTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... aroIds) {
        String aroId = aroIds[0];
        String urlString = COCOARSDK.getServer_url() + "deleteAROWithSDK.htm" + "?appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey=" + COCOARSDK.getFARSecretKey() + "&version=132" + "&deviceId=" + COCOARSDK.getDeviceId() + "&aroId=" + aroId;
        JSONLoader loader = new JSONLoader();
        loader.getJasonString(urlString);

        return null;
    }
}
