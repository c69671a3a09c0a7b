package display;

import com.bravano.vvportal.BaseApplication;

/** The screen size in pixels for the current orientation. */
public class ScreenUtil {

    public static int getScreenWidth() {
        return BaseApplication.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.instance.getResources().getDisplayMetrics().heightPixels;
    }
}
