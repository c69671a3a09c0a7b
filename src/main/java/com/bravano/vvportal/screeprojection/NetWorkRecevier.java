package com.bravano.vvportal.screeprojection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import control.UpnpController;

/**
 * Searches for renderers again when the network changes.
 */
public class NetWorkRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpnpController.getInstance().searchDevices();
    }
}
