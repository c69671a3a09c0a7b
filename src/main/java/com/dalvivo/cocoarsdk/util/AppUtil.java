/*
 * Static helpers that read the app's label, package name and versionName through the Context and
 * its PackageManager. Connectivity is answered by NetworkUtil.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    public static String getApplicationName(Context context) {
        // loadLabel returns a CharSequence, which String.valueOf turns into a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * The versionName, or "" when the package cannot be read.
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
