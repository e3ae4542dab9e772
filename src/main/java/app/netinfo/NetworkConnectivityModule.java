package app.netinfo;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@ModuleId("network-connectivity-info")
@VersionRange(min = 23)
public final class NetworkConnectivityModule extends BaseNetworkModule {
    @Override
    protected void configureSubclass() {
        // NetworkInfoProvider also needs LinkPropertiesManager, which BaseNetworkModule binds
        // after this method.
        bind(NetworkInfoSource.class).to(NetworkInfoProvider.class);
    }
}
