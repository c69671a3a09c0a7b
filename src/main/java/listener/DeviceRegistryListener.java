/*
 * Adapts the UPnP registry's callbacks to DeviceChangeListener. Added and removed devices whose
 * type implements the renderer type are wrapped in a new ClingDevice and forwarded on the
 * registry's thread. Other devices, and any change while no listener is set, are dropped.
 */
package listener;

import device.ClingDevice;

import control.UpnpController;

import org.jupnp.model.meta.Device;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Passes the renderers that the registry adds or removes on to its DeviceChangeListener.
 */
public class DeviceRegistryListener extends DefaultRegistryListener {
    private DeviceChangeListener onDeviceChangeListener;

    public void setOnDeviceChangeListener(DeviceChangeListener listener) {
        onDeviceChangeListener = listener;
    }

    @Override
    public void deviceAdded(Registry registry, Device device) {
        if (onDeviceChangeListener != null && isRenderer(device)) {
            onDeviceChangeListener.onDeviceAdded(new ClingDevice(device));
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        if (onDeviceChangeListener != null && isRenderer(device)) {
            onDeviceChangeListener.onDeviceRemoved(new ClingDevice(device));
        }
    }

    private boolean isRenderer(Device device) {
        // implementsVersion accepts a matching type at version 1 or above, so newer renderers pass
        // as well.
        return device.getType().implementsVersion(UpnpController.MEDIA_RENDERER);
    }
}
