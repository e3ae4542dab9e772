/*
 * Guice module for Android N and later that sets up the undecorated telephony source.
 * TelephonyInfoStorage is bound as a singleton, the named base TelephonyInfo consumed by
 * TelephonyInfoDecorator goes to a singleton SubscriptionTelephonyInfo, and DataUsageInfo goes to
 * TrafficStatsSource.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId(value = "telephony-info-decorator")
public class TelephonyInfoModule extends AbstractModule {

    /**
     * Overridable hook; a subclass can swap the base implementation while keeping the name the
     * decorator injects.
     */
    protected void bindBaseTelephonyInfo() {
        bind(TelephonyInfo.class)
                .annotatedWith(Names.named(TelephonyInfoDecorator.BASE_BINDING_NAME))
                .to(SubscriptionTelephonyInfo.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(TelephonyInfoStorage.class).in(Singleton.class);
        bindBaseTelephonyInfo();
        bind(DataUsageInfo.class).to(TrafficStatsSource.class);
    }
}
