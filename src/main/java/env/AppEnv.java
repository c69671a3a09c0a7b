package env;

import com.bravano.vvportal.BaseApplication;

import cn.fangyuan.aiV0bp3.R;

public class AppEnv {

    /** True for a debug build, which uses the SDK's dev servers. */
    public static boolean isDebug() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.debug);
    }
}
