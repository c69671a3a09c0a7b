package com.bravano.vvportal.customview;

import android.widget.Toast;

import com.bravano.vvportal.BaseApplication;

public class ToastHelper {

    public static void showRes(int resId) {
        showText(BaseApplication.instance.getString(resId));
    }

    public static void showText(String text) {
        Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT).show();
    }
}
