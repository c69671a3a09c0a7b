/*
 * Turns a server reply into an AroInfo, or returns null when the text is empty, cannot be parsed,
 * has a result_code other than 1, or has no result_data.aro_info object. Fields are copied with
 * opt getters, so a missing key becomes an empty string or 0 and never fails the parse.
 */
package com.dalvivo.cocoarsdk.scan.json;

import android.text.TextUtils;

import com.dalvivo.cocoarsdk.entity.AroInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AroJson {

    public static AroInfo getAroInfo(String jsonStr) {

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == json) {
            return null;
        }
        // optInt gives 0 when result_code is missing or not numeric, so such replies are rejected
        // the same way as any code other than 1.
        int resultCode = json.optInt("result_code");
        if (1 != resultCode) {
            return null;
        }
        JSONObject result = null;
        try {
            // getJSONObject throws if either level is missing or is not an object; the catch
            // leaves result null, and the check below then returns null.
            result = json.getJSONObject("result_data").getJSONObject("aro_info");
        }
        catch (JSONException e) {
            // missing ARO data is handled below
        }
        if (null == result) {
            return null;
        }
        AroInfo aro = new AroInfo();
        aro.aroId = result.optString("aroId");
        aro.aroName = result.optString("aroName");
        aro.aroType = result.optString("aroType");
        // Several JSON keys differ from the fields they fill: aroPath fills aroURL, coverPlayFile
        // fills thumbnailURL, updTime fills updateTime and parentId fills parentAroId.
        aro.aroURL = result.optString("aroPath");
        aro.thumbnailURL = result.optString("coverPlayFile");
        aro.duration = result.optString("duration");
        aro.linkMessage = result.optString("linkMessage");
        aro.linkAddress = result.optString("linkAddress");
        aro.snsMessage = result.optString("snsMessage");
        aro.comment = result.optString("comment");
        aro.releaseTo = result.optString("releaseTo");
        aro.updateTime = result.optString("updTime");
        aro.isPublic = result.optString("isPublic");

        // Only transparent and videoLoop are read as ints, giving 0 when absent; flag-like values
        // such as isPublic and history stay strings.
        aro.isTransparent = result.optInt("transparent");

        aro.displayText = result.optString("displayText");
        aro.album = result.optString("album");
        aro.artist = result.optString("artist");
        aro.songName = result.optString("songName");
        aro.sendTime = result.optString("sendTime");
        aro.isSaveHistory = result.optString("history");
        aro.openLinkMode = result.optString("linkOpen");
        aro.imageNames = result.optString("aroNames");
        aro.bownow = result.optString("bownow");
        aro.gps = result.optString("gps");
        aro.stanlly = result.optString("stanlly");
        aro.videoLoop = result.optInt("videoLoop");
        aro.magnification = result.optString("magnification");
        aro.linkImage = result.optString("linkImage");
        aro.effectiveStartDate = result.optString("effectiveStartDate");
        aro.effectiveEndDate = result.optString("effectiveEndDate");
        aro.parentAroId = result.optString("parentId");
        aro.videoStream = result.optString("video_stream");
        aro.displayWay = result.optString("display_way");
        return aro;
    }
}
