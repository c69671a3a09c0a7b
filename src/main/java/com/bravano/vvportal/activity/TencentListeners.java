package com.bravano.vvportal.activity;

import com.tencent.tauth.IUiListener;

import org.greenrobot.eventbus.EventBus;

import loginevent.LoginCancelEvent;

public class TencentListeners {

    /** Hands the QQ sign-in's answer to the login page through the bus. */
    public static class LoginListener implements IUiListener {

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new LoginCancelEvent());
        }
    }
}
