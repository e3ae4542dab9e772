/*
 * Guice module that binds TelephonyInfoStorage as a singleton and binds DataUsageInfo to
 * TrafficStatsSource. It binds the TelephonyInfo named "TelephonyInfo.base" through the
 * bindTelephonyInfoBase hook, so a subclass can substitute another implementation.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP_MR1)
@ModuleId("telephony-info-decorator")
public class TelephonyInfoModule3 extends AbstractModule {

    /**
     * Default base implementation; TelephonyInfoModuleApi23 overrides this hook.
     */
    protected void bindTelephonyInfoBase() {
        bind(TelephonyInfo.class).annotatedWith(Names.named("TelephonyInfo.base")).to(SubscriptionTelephonyInfo3.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(TelephonyInfoStorage.class).in(Singleton.class);
        bindTelephonyInfoBase();
        bind(DataUsageInfo.class).to(TrafficStatsSource.class);
    }
}
