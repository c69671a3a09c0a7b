package device;

import java.util.Collection;

/**
 * Keeps the last device list the picker showed, for the pages that cast.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private Collection<ClingDevice> devices;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public Collection<ClingDevice> getDevices() {
        return devices;
    }

    public void setDevices(Collection<ClingDevice> devices) {
        this.devices = devices;
    }
}
