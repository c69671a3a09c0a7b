/*
 * Reads string resources through the application instance, so no activity context is needed.
 */
package util;

import com.bravano.vvportal.BaseApplication;

public class ResUtil {

    public static String getString(int resId) {
        return BaseApplication.instance.getString(resId);
    }
}
