package control;

import device.ClingDevice;

import com.bravano.vvportal.screeprojection.DeviceConnectEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes the renderer the user picked as the one to cast to and tells the pages so.
 */
public class DeviceHandler {
    public void connect(ClingDevice device) {
        EventBus.getDefault().post(new DeviceConnectEvent(device));
    }
}
