package device;

import org.jupnp.model.meta.Device;

/**
 * A UPnP renderer found on the network.
 */
public class ClingDevice implements IDevice<Device> {
    private final Device device;

    public ClingDevice(Device device) {
        this.device = device;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    // The registry reports each change with a new wrapper, so lists match wrappers by their device.
    @Override
    public boolean equals(Object o) {
        return o instanceof ClingDevice && device.equals(((ClingDevice) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
