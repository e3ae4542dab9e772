/*
 * Binds AppUpgradeHandler to HoneywellProxyAppUpgradeHandler as a singleton. Its annotations
 * combine the shared ModuleId with DeviceModel2.HONEYWELL_MDM, AFW_MANAGED_DEVICE mode,
 * Vendor2.GOOGLE and a minimum of Build.VERSION_CODES.Q. The Vendor2.GOOGLE detector group is what
 * sets it apart from HoneywellAppUpgradeModule.
 */
package app.upgrade2;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.HONEYWELL_MDM)
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-app-upgrade")
public final class HoneywellProxyAppUpgradeModule extends AppUpgradeModule {
    @Override
    protected void configureHandler() {
        bind(AppUpgradeHandler.class).to(HoneywellProxyAppUpgradeHandler.class).in(Singleton.class);
    }
}
