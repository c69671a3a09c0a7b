package util;

import com.bravano.vvportal.BaseApplication;

import cn.fangyuan.aiV0bp3.R;

/** The app's modes, set in its resources. */
public class AppModeHelper {

    /** True when ARMainActivity, not the book store, is the app's main page. */
    public static boolean isArApp() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.ar_app);
    }

    public static boolean isVipMode() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.vip_mode);
    }
}
