/*
 * For CITAQ devices, binds the base TelephonyInfo, named TelephonyInfo.base, to the single-SIM
 * implementation. It also makes TelephonyInfoStorage a shared singleton and reads DataUsageInfo
 * from TrafficStatsSource.
 */
package app.agent2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.policy.Vendor2;

@ManagedModes
@DetectorGroup(Vendor2.CITAQ)
@ModuleId("telephony-info-decorator")
public class CitaqTelephonyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TelephonyInfoStorage.class).in(Singleton.class);
        bind(TelephonyInfo.class).annotatedWith(Names.named("TelephonyInfo.base")).to(SingleSimTelephonyInfo.class).in(Singleton.class);
        // Unscoped, so each injection creates a new TrafficStatsSource.
        bind(DataUsageInfo.class).to(TrafficStatsSource.class);
    }

}
