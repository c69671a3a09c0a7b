package util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {

    /**
     * The overlay ("A layer") is the fragment of the top back stack entry, which back pops;
     * null when the back stack is empty. Overlays are added with their tag as the entry name.
     */
    public static Fragment findOverlayFragment(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return null;
        }
        return fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
    }

    public static Fragment findFragment(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    /** Puts a restored fragment back in its first state: hidden. */
    public static void resetFragment(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().hide(fragment).commit();
    }
}
