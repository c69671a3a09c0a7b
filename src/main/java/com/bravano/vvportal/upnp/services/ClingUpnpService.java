/*
 * A bound service that creates and starts a jUPnP UpnpService in onCreate and shuts it down in
 * onDestroy, so the stack runs exactly as long as the service does. Clients bind, get the instance
 * through LocalBinder.getService, and read its registry and control point. These getters work only
 * between onCreate and onDestroy.
 */
package com.bravano.vvportal.upnp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Runs the UPnP stack (registry, control point, network) while the service lives.
 */
public class ClingUpnpService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private UpnpService upnpService;

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(new Configuration());
        upnpService.startup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return upnpService.getControlPoint();
    }

    /**
     * Hands back the service object itself, so only clients in the same process can use it.
     */
    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }

    // Free ports; the default constructor refuses to run when it sees Android classes.
    private static class Configuration extends DefaultUpnpServiceConfiguration {
        Configuration() {
            // Zero for both ports lets the system pick free ones.
            super(0, 0, false);
        }
    }
}
