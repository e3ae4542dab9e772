/*
 * Guice module under the network-info id for managed modes; binds ConnectivityState to
 * DeviceAddressProvider as a singleton, so every injection shares one instance.
 */
package network.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.netinfo.ConnectivityState;
import app.netinfo.DeviceAddressProvider;

@ManagedModes
@ModuleId("network-info")
public class DefaultNetworkInfoModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ConnectivityState.class).to(DeviceAddressProvider.class).in(Singleton.class);
    }
}
