/*
 * Binds AppUpgradeHandler to SettingsAppUpgradeHandler as a singleton, in addition to the command
 * binding from AppUpgradeModule. Its annotations tag it with Vendor2.HONEYWELL, a minimum of
 * Build.VERSION_CODES.Q and the ModuleId it shares with the other modules here.
 */
package app.upgrade2;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;

@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.HONEYWELL)
@ModuleId("disable-app-upgrade")
public final class HoneywellAppUpgradeModule extends AppUpgradeModule {
    public HoneywellAppUpgradeModule(){}

    @Override
    protected void configureHandler(){
        bind(AppUpgradeHandler.class).to(SettingsAppUpgradeHandler.class).in(Singleton.class);
    }
}
