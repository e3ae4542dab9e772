package app.upgrade2;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Mdm;
import app.policy.Vendor;

/**
 * Binds ZebraAppUpgradeHandler as a singleton under the module id and command shared with the
 * other app-upgrade modules.
 */
@ManagedModes({Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_MANAGED_DEVICE})
@RecipeGroup(Mdm.ZEBRA_EMDK)
@VersionRange(min = 26)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("disable-app-upgrade")
public class ZebraAppUpgradeModule extends AppUpgradeModule {

    @Override
    protected void configureHandler() {
        bind(AppUpgradeHandler.class).to(ZebraAppUpgradeHandler.class).in(Singleton.class);
    }
}
