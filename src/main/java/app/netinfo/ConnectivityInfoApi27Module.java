/*
 * Shares the network-connectivity-info id with the 26 and 29 modules but binds NetworkInfoSource
 * to NetworkInfoProviderV27, whose snapshots also report LOWPAN transport.
 */
package app.netinfo;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O_MR1)
@ModuleId("network-connectivity-info")
public final class ConnectivityInfoApi27Module extends BaseNetworkModule {

    @Override
    protected void configureSubclass() {
        this.bind(NetworkInfoSource.class)
                .to(NetworkInfoProviderV27.class);
    }
}
