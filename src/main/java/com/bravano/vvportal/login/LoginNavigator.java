package com.bravano.vvportal.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import cn.fangyuan.aiV0bp3.R;

/** Leads from the login page to the app server's web pages for signing up and other ways to sign in. */
public class LoginNavigator {

    public static void onRegisterClick(Activity activity) {
        open(activity, "register");
    }

    public static void navigateLogin(Activity activity, boolean isVip, boolean isSms) {
        open(activity, "login?vip=" + isVip + "&sms=" + isSms);
    }

    /** The keyboard pushes the login page up instead of covering its fields. */
    public static void onLoginPageShow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private static void open(Activity activity, String path) {
        Uri page = Uri.parse(activity.getString(R.string.app_server_url) + path);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
