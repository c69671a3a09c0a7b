package com.bravano.vvportal.fragment.dialog;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/** Keeps track of the alerts on screen by tag, so that one tag shows one alert at a time. */
public class AlertDialogHelper {
    private static final Set<String> showing = new HashSet<>();

    public static void onAlertShow(AlertDialogFragment.Listener listener, String tag, View view) {
        showing.add(tag);
    }

    public static void onAlertDismiss(AlertDialogFragment.Listener listener, String tag, View view) {
        showing.remove(tag);
    }

    public static boolean isShowing(String tag) {
        return showing.contains(tag);
    }
}
