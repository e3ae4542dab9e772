/*
 * For Android Q and later, overrides the base telephony info hook so that the TelephonyInfo
 * binding named "TelephonyInfo.base" is a singleton SubscriptionTelephonyInfo2.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("telephony-info-decorator")
public class TelephonyInfoDecoratorModule extends TelephonyInfoApi28Module {
    @Override
    protected void bindBaseTelephonyInfo() {
        bind(TelephonyInfo.class)
                .annotatedWith(Names.named("TelephonyInfo.base"))
                .to(SubscriptionTelephonyInfo2.class)
                .in(Singleton.class);
    }
}
