package com.bravano.vvportal.datasource.bean;

import android.content.res.Resources;

import cn.fangyuan.aiV0bp3.R;

/** The app's settings for the AR SDK and the personal page, from its resources. */
public class AppConfig {

    public final int id;
    public final String key;
    private final boolean personalEnabled;

    public AppConfig(Resources res) {
        id = res.getInteger(R.integer.ar_app_id);
        key = res.getString(R.string.ar_app_key);
        personalEnabled = res.getBoolean(R.bool.personal_enabled);
    }

    public boolean isPersonalEnabled() {
        return personalEnabled;
    }
}
