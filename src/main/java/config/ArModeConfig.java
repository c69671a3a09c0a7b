package config;

import com.bravano.vvportal.BaseApplication;

import cn.fangyuan.aiV0bp3.R;

public class ArModeConfig {

    /** True in the AR-only product, where the personal page is the main page. */
    public static boolean isArOnlyMode() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.ar_only_mode);
    }
}
