/*
 * Gathers the fields of one analytics event and turns them into a single line of JSON text. The
 * four device and app fields are set once in the constructor and are kept for later events. The
 * event fields are filled in by callers, read by makeAdjustJsonStr, and then reset by clearInfo so
 * that the next event starts empty.
 */
package com.dalvivo.cocoarsdk.entity;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KinesisInfo {

    /**
     * When a flag is true, the matching value is sent even if it is empty. When it is false, the
     * value is left out whatever it holds.
     */
    public boolean isSendGender;
    public boolean isSendYear;
    public boolean isSendAllow;
    public String event_name;
    public String vedioTime;
    public String gender;
    public String year;
    public String allow;
    public String url;
    /**
     * makeAdjustJsonStr does not read this field; it always writes env as "jp".
     */
    public String env;
    public String time;
    public String aroId;
    public String parentAroId;
    public String aroName;

    public String deviceID;
    public String app_name;
    public String app_id;
    public String app_version;

    public KinesisInfo(String deviceID, String app_name, String app_id, String app_version) {
        this.deviceID = deviceID;
        this.app_name = app_name;
        this.app_id = app_id;
        this.app_version = app_version;
    }

    /**
     * Resets every per-event field to "" or false, while the four device and app fields are kept.
     */
    public void clearInfo() {
        event_name = "";
        vedioTime = "";
        gender = "";
        year = "";
        allow = "";
        url = "";
        env = "";
        time = "";
        aroId = "";
        parentAroId = "";
        aroName = "";
        isSendGender = false;
        isSendYear = false;
        isSendAllow = false;
    }

    /**
     * @return 组合成Json后的String
     */
    public String makeAdjustJsonStr(KinesisInfo info) {
        // Subtracts UserInfo's time difference from the current time in milliseconds before
        // formatting. For example, a local time of 12:00:10 with a difference of 10000 is
        // formatted as 12:00:00.
        long ts = new Date().getTime() - UserInfo.getInstance().getTimeDifference();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts));
        JSONObject json = new JSONObject();
        try {
            json.put("env", "jp");
            json.put("device_id", info.deviceID);
            json.put("time", time);
            json.put("event_name", info.event_name);
            json.put("app_name", info.app_name);
            json.put("app_id", info.app_id);
            json.put("app_version", info.app_version);
            if (!TextUtils.isEmpty(info.aroId)) {
                // An aroId starting with "C" is treated as a child item: parentAroId goes to
                // aro_id, and the child goes to sub_aro_id and sub_aro_name. For example, aroId
                // "C5" with parentAroId "A1" gives aro_id "A1" and sub_aro_id "C5". An empty aroId
                // adds no aro keys at all.
                if (info.aroId.startsWith("C")) {
                    json.put("aro_id", info.parentAroId);
                    json.put("sub_aro_id", info.aroId);
                    json.put("sub_aro_name", info.aroName);
                } else {
                    json.put("aro_id", info.aroId);
                    json.put("aro_name", info.aroName);
                }
            }
            if (info.isSendGender) {
                json.put("sex", info.gender);
            }
            if (info.isSendYear) {
                json.put("year", info.year);
            }
            if (info.isSendAllow) {
                json.put("admit", info.allow);
            }
            if (!TextUtils.isEmpty(info.url)) {
                json.put("link_url", info.url);
            }
            if (!TextUtils.isEmpty(info.vedioTime)) {
                json.put("play_time", info.vedioTime);
            }
        } catch (JSONException e) {
            // On a JSONException, the keys already put are kept and still returned.
            e.printStackTrace();
        }

        // Clears the object that was passed in, which need not be this one, once its values are in
        // the JSON.
        info.clearInfo();

        String send = json.toString();

        // Appends a newline so that each returned record ends with one.
        send += "\n";

        return send;
    }

}
