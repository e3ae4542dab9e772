/*
 * Binds AppUpgradeHandler to ZebraAppUpgradeHandler as a singleton. Its annotations list two
 * managed modes, DeviceModel2.ZEBRA_EMDK, Vendor2.GOOGLE and the shared ModuleId. Its minimum of
 * Build.VERSION_CODES.O is below the Q minimum used by the two modules with Honeywell in their
 * names.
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

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-app-upgrade")
public class ZebraAppUpgradeModule extends AppUpgradeModule {

    @Override
    protected void configureHandler() {
        bind(AppUpgradeHandler.class).to(ZebraAppUpgradeHandler.class).in(Singleton.class);
    }
}
