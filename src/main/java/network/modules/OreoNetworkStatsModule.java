/*
 * Guice module under the network-stats id whose version range starts at Android O (API 26). It
 * binds NetworkStatsQuery to NetworkStatsReaderLegacy as a singleton; Pie and later also match
 * PieNetworkStatsModule with the same id.
 */
package network.modules;

import android.os.Build.VERSION_CODES;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

import app.netinfo.NetworkStatsQuery;
import app.netinfo.NetworkStatsReaderLegacy;

@VersionRange(min = VERSION_CODES.O)
@ManagedModes
@ModuleId("network-stats")
public class OreoNetworkStatsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NetworkStatsQuery.class).to(NetworkStatsReaderLegacy.class).in(Singleton.class);
    }
}
