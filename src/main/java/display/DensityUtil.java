package display;

import android.content.res.Resources;

public class DensityUtil {

    /** Uses the system density, so it works before any activity has a context. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
