/*
 * Guice module for Android M and later that adds the NetworkInfoSource-to-NetworkInfoProvider
 * binding; the inherited LinkPropertiesManager binding supplies NetworkInfoProvider's constructor
 * argument.
 */
package app.netinfo;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@ModuleId("network-connectivity-info")
@VersionRange(min = Build.VERSION_CODES.M)
public final class NetworkConnectivityModule extends BaseNetworkModule {
    @Override
    protected void configureSubclass() {
        bind(NetworkInfoSource.class).to(NetworkInfoProvider.class);
    }
}
