package listener;

import device.IDevice;

/**
 * Told about renderers that join or leave the network; called on a UPnP thread.
 */
public interface DeviceChangeListener {
    void onDeviceAdded(IDevice device);

    void onDeviceRemoved(IDevice device);
}
