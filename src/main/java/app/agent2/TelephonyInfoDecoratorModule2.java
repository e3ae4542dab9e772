/*
 * Guice module gated from TIRAMISU upward. It reuses TelephonyInfoApi30Module and replaces only
 * the "TelephonyInfo.base" binding, with a singleton SubscriptionPhoneNumberTelephonyInfo. It
 * carries the same module id as TelephonyInfoDecoratorDefaultModule.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@ModuleId("telephony-info-decorator")
@ManagedModes
public final class TelephonyInfoDecoratorModule2 extends TelephonyInfoApi30Module {
    @Override
    protected void bindBaseTelephonyInfo() {
        bind(TelephonyInfo.class)
                .annotatedWith(Names.named("TelephonyInfo.base"))
                .to(SubscriptionPhoneNumberTelephonyInfo.class)
                .in(Singleton.class);
    }
}
