/*
 * Guice module under the network-stats id whose version range starts at Android P (API 28). It
 * binds NetworkStatsQuery to NetworkStatsReaderWithState as a singleton, a range that also falls
 * inside the Oreo module's open-ended range.
 */
package network.modules;

import android.os.Build.VERSION_CODES;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

import app.netinfo.NetworkStatsQuery;
import app.netinfo.NetworkStatsReaderWithState;

@VersionRange(min = VERSION_CODES.P)
@ManagedModes
@ModuleId("network-stats")
public class PieNetworkStatsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NetworkStatsQuery.class).to(NetworkStatsReaderWithState.class).in(Singleton.class);
    }
}
