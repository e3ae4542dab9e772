/*
 * Adds to BaseNetworkModule's bindings a NetworkInfoSource backed by NetworkInfoProvider2. The 27
 * and 29 modules share its id and bind newer providers.
 */
package app.netinfo;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("network-connectivity-info")
public final class ConnectivityInfoApi26Module extends BaseNetworkModule {

    @Override
    protected void configureSubclass() {
        this.bind(NetworkInfoSource.class)
                .to(NetworkInfoProvider2.class);
    }
}
