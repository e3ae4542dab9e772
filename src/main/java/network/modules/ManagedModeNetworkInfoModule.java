/*
 * Guice module under the same network-info id as DefaultNetworkInfoModule, tagged with three
 * managed-device recipe groups. It binds ConnectivityState to WifiApMacAddressProvider as a
 * singleton instead, and only its annotations distinguish it from that module.
 */
package network.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.ModuleId;

import app.netinfo.ConnectivityState;
import app.netinfo.WifiApMacAddressProvider;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModuleId("network-info")
public class ManagedModeNetworkInfoModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ConnectivityState.class).to(WifiApMacAddressProvider.class).in(Singleton.class);
    }
}
