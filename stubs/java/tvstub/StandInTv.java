package tvstub;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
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
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * Stand-in for a TV on the home network that accepts casts: a UPnP MediaRenderer:1 device with a
 * friendly name, hosted by its own jupnp UpnpService. It announces itself, answers searches,
 * serves its description over HTTP and says goodbye on stop. Run it only inside the private
 * network namespace of the README's test command, so that nothing leaves it.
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

    // Free ports, and an HTTP server of its own: jupnp's default one is shared by every
    // UpnpService in a process, while a real TV is a host of its own.
    // (The default constructor also refuses to run when it sees Android classes, as in tests.)
    private static class Configuration extends DefaultUpnpServiceConfiguration {
        Configuration() {
            super(0, 0, false);
        }

        @Override
        public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
            return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(
                    new OwnJettyContainer(), networkAddressFactory.getStreamListenPort()));
        }
    }

    private static class OwnJettyContainer implements ServletContainerAdapter {
        private final Server server = new Server();

        @Override
        public void setExecutorService(ExecutorService executorService) {
            // Jetty runs the requests on its own threads.
        }

        @Override
        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler context = new ServletContextHandler(0);
            if (contextPath != null && !contextPath.isEmpty()) {
                context.setContextPath(contextPath);
            }
            context.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(context);
        }

        @Override
        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
