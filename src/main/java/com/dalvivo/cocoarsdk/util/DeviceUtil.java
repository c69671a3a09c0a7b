package com.dalvivo.cocoarsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceUtil {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Whether this model needs the camera quirk handling; no model does.
     */
    public static boolean isCameraSpecial() {
        return false;
    }

    /**
     * The display size in the current orientation.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * 1 for a handset, 2 for a tablet (smallest width 600dp or more).
     */
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /**
     * The angle of the device's natural orientation from portrait: 0 when it is portrait, 90 when
     * it is landscape (most tablets).
     */
    public static int getPortraitDegree(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return landscape != turned ? 90 : 0;
    }
}
