/*
 * Process-wide singleton that ties the bound UPnP service to renderer search, renderer listing and
 * the current cast target. setUpnpService must run before getRegistry or searchDevices, which use
 * the service without a null check; getDevices instead returns null while it is unset. Picking a
 * device stores it and, when a DeviceHandler was set, hands it on so the pick is announced.
 */
package control;

import device.ClingDevice;

import com.bravano.vvportal.upnp.services.ClingUpnpService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.registry.Registry;

/**
 * Holds the UPnP service, its device handler and the renderer picked to cast to.
 */
public class UpnpController {
    /**
     * Version 1 of the standard renderer type; the search, the listing and
     * DeviceRegistryListener's filter all use it.
     */
    public static final DeviceType MEDIA_RENDERER = new UDADeviceType("MediaRenderer", 1);

    private static final UpnpController INSTANCE = new UpnpController();

    private ClingUpnpService upnpService;
    private DeviceHandler deviceHandler;
    private ClingDevice selectedDevice;

    public static UpnpController getInstance() {
        return INSTANCE;
    }

    public void setUpnpService(ClingUpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void setDeviceHandler(DeviceHandler deviceHandler) {
        this.deviceHandler = deviceHandler;
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    // Answers arrive on UPnP threads and reach the registry's listeners.
    public void searchDevices() {
        upnpService.getControlPoint().search(new UDADeviceTypeHeader(MEDIA_RENDERER));
    }

    public ClingDevice getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * The field is set even with no handler, so getSelectedDevice still returns the pick.
     */
    public void setSelectedDevice(ClingDevice device) {
        selectedDevice = device;
        if (deviceHandler != null) {
            deviceHandler.connect(device);
        }
    }

    // The renderers in the registry now, or null while no service is bound.
    public Collection<ClingDevice> getDevices() {
        if (upnpService == null) {
            return null;
        }
        List<ClingDevice> devices = new ArrayList<>();
        // Each call wraps the registry's devices afresh; ClingDevice equality by device lets
        // callers compare these copies.
        for (Device device : upnpService.getRegistry().getDevices(MEDIA_RENDERER)) {
            devices.add(new ClingDevice(device));
        }
        return devices;
    }
}
