package com.bravano.vvportal.customview;

import android.text.TextUtils;
import android.widget.Toast;

import com.bravano.vvportal.BaseApplication;

public class ToastHelper {

    public static void showRes(int resId) {
        showText(BaseApplication.instance.getString(resId));
    }

    /** The SDK's scan failures may come without a message: they show no toast. */
    public static void showText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT).show();
    }
}
