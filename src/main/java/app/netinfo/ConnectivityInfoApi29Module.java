/*
 * Binds NetworkInfoSource to NetworkInfoProviderV29, which reads capabilities per network from
 * ConnectivityManager, under the same id as the 26 and 27 variants.
 */
package app.netinfo;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("network-connectivity-info")
public final class ConnectivityInfoApi29Module extends BaseNetworkModule {

    @Override
    protected void configureSubclass() {
        this.bind(NetworkInfoSource.class)
                .to(NetworkInfoProviderV29.class);
    }
}
