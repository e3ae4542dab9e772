/*
 * Guice module under the network-stats id for managed modes; binds NetworkStatsQuery to
 * NetworkStatsReaderTagged as a singleton, with no version range, unlike the Oreo and Pie modules
 * sharing its id.
 */
package network.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.netinfo.NetworkStatsQuery;
import app.netinfo.NetworkStatsReaderTagged;

@ManagedModes
@ModuleId("network-stats")
public class DefaultNetworkStatsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NetworkStatsQuery.class).to(NetworkStatsReaderTagged.class).in(Singleton.class);
    }
}
