package tvstub;

import java.util.UUID;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;

/**
 * Stand-in for a TV on the home network that accepts casts: a UPnP MediaRenderer:1 device with a
 * friendly name, hosted by its own jupnp UpnpService. It announces itself, answers searches,
 * serves its description and says goodbye on stop. Run it only inside the private network
 * namespace of the README's test command, so that nothing leaves it.
 * main(name...) starts one TV per name and keeps them until the process ends.
 */
public class StandInTv {
    private final UpnpService upnpService = new UpnpServiceImpl(new Configuration());
    private final LocalDevice device;

    public StandInTv(String friendlyName) throws ValidationException {
        device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(friendlyName, new ManufacturerDetails("Stand-in"),
                        new ModelDetails("Stand-in TV")),
                new LocalService[0]);
    }

    public void start() {
        upnpService.startup();
        upnpService.getRegistry().addDevice(device);
    }

    public void stop() {
        upnpService.shutdown();
    }

    public static void main(String[] args) throws Exception {
        for (String name : args.length > 0 ? args : new String[] {"Living Room TV"}) {
            StandInTv tv = new StandInTv(name);
            tv.start();
            Runtime.getRuntime().addShutdownHook(new Thread(tv::stop));
        }
        Thread.currentThread().join();
    }

    // Free ports; the default constructor refuses to run when it sees Android classes (tests).
    private static class Configuration extends DefaultUpnpServiceConfiguration {
        Configuration() {
            super(0, 0, false);
        }
    }
}
