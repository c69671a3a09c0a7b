/*
 * Turns raw sensor angles from Android's OrientationEventListener into one of four ActivityInfo
 * orientations, measured against the device's natural portrait angle from
 * DeviceUtil.getPortraitDegree. onOrientationChanged keeps the current value in the public
 * orientation field and acts only when the angle falls in a 40-degree band around 0, 90, 180 or
 * 270 and differs from the current value. It then calls notifyOrientationChanged, which maps the
 * orientation to a Unity name and a toDegrees rotation, sends the name through
 * FARUnityPlayerUtils.setAroOrientation and informs the optional listener. A change that comes
 * less than 200 ms after the previous one is dropped.
 */
package com.dalvivo.cocoarsdk.scan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.dalvivo.cocoarsdk.util.DeviceUtil;

public class ScanOrientationEventListener extends OrientationEventListener {

    private Context context;
    private long lastChangedTimeMills;

    public ScanOrientationEventListener(Context context) {
        super(context);
        this.context = context;
    }

    public ScanOrientationEventListener(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    /**
     * Public, so callers can read it, and notifyOrientationChanged can be called directly to
     * resend it. Its UNSPECIFIED start value falls to the default branch, which sends
     * "devicePortrait".
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Rotation in degrees for the last orientation sent: 0, 180, 90 or -90.
     */
    public float toDegrees;

    public void notifyOrientationChanged() {
        String rotation = "";
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                rotation = "Portrait";
                toDegrees = 0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                rotation = "PortraitUpsideDown";
                toDegrees = 180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                rotation = "LandscapeLeft";
                toDegrees = 90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                rotation = "LandscapeRight";
                toDegrees = -90;
                break;
            default:
                rotation = "devicePortrait";
                toDegrees = 0;
                break;
        }

        FARUnityPlayerUtils.setAroOrientation(rotation);
        if (null != onOrientationChangedListener) {
            onOrientationChangedListener.OnOrientationChanged(orientation);
        }
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }

        // A reading within 200 ms of the last change is ignored. lastChangedTimeMills moves only
        // when the orientation actually changes, so steady readings do not extend this window.
        if (System.currentTimeMillis() - lastChangedTimeMills < 200)
            return;

        // 相对于设备自然竖屏方向的角度
        degrees = (degrees - DeviceUtil.getPortraitDegree(context) + 360) % 360;

        // Angles between the bands, such as 45, return with no change, so the orientation holds
        // until the device is clearly turned. Adding 360 before the modulo above keeps the angle
        // non-negative: a reading of 0 with a portrait angle of 90 gives (0-90+360)%360 = 270,
        // which selects LANDSCAPE below.
        if ((degrees >= 0 && degrees < 20) || degrees >= 340) {
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation)
                return;

            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 160 && degrees < 200) {
            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == orientation)
                return;

            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (degrees >= 70 && degrees < 110) {
            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation)
                return;

            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 250 && degrees < 290) {
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation)
                return;

            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else
            return;

        notifyOrientationChanged();
        // The timestamp is taken after notifying, so the 200 ms window starts once Unity and the
        // listener have been told.
        lastChangedTimeMills = System.currentTimeMillis();
    }

    public interface OnOrientationChangedListener {
        void OnOrientationChanged(int orientation);
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        onOrientationChangedListener = listener;
    }

    /**
     * Optional; while it is null, only Unity is notified.
     */
    private OnOrientationChangedListener onOrientationChangedListener;
}
