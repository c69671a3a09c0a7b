/*
 * Reads and writes the app's private "app_prefs" store through the application instance, which
 * must be set before any call. Writes apply asynchronously.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

public class PreferenceUtil {

    /** Keys of the flags that let a user skip a step start with this. */
    private static final String SKIP_PREFIX = "skip_";

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void clearSkipFlags() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        // Removals are queued on one editor and applied once after the loop; with no matching key
        // the apply has nothing to do.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(SKIP_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
