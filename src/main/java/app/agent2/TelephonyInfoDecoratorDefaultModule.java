/*
 * Guice module that makes TelephonyInfoStorage a singleton and binds the "TelephonyInfo.base"
 * TelephonyInfo to a singleton SingleSimTelephonyInfo. It also serves DataUsageInfo from
 * TrafficStatsSource.
 */
package app.agent2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("telephony-info-decorator")
@ManagedModes
public class TelephonyInfoDecoratorDefaultModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(TelephonyInfoStorage.class).in(Singleton.class);

        // Same key that TelephonyInfoDecoratorModule2 binds to
        // SubscriptionPhoneNumberTelephonyInfo under the same module id.
        bind(TelephonyInfo.class)
                .annotatedWith(Names.named("TelephonyInfo.base"))
                .to(SingleSimTelephonyInfo.class)
                .in(Singleton.class);

        bind(DataUsageInfo.class).to(TrafficStatsSource.class);
    }
}
