package com.bravano.vvportal.screeprojection;

import device.ClingDevice;

/**
 * Posted when a renderer has been taken as the cast target.
 */
public class DeviceConnectEvent {
    public final ClingDevice device;

    public DeviceConnectEvent(ClingDevice device) {
        this.device = device;
    }
}
