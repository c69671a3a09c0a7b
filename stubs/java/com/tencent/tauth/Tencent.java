package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Tencent Open SDK's entry point (QQ sign-in), which is not served. There is no
 * QQ client or QQ server on this machine, so a sign-in never completes: login() answers the
 * listener as the SDK does when the user backs out of the QQ page.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
        return 0;
    }
}
