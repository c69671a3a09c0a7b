/*
 * Both methods log under the tag from COCOARSDK.getAppNameForLog. String.valueOf turns a null
 * message into the text "null".
 */
package com.dalvivo.cocoarsdk.util;

import android.util.Log;

import com.dalvivo.cocoarsdk.COCOARSDK;

/**
 * Logs under the name set by COCOARSDK.setAppNameForLog.
 */
public class LogUtil {

    public static void e(String msg) {
        Log.e(COCOARSDK.getAppNameForLog(), String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(COCOARSDK.getAppNameForLog(), String.valueOf(msg));
    }
}
