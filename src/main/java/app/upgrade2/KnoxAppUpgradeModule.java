/*
 * Binds AppUpgradeHandler to KnoxAppUpgradeHandler as a singleton. Unlike the other modules here,
 * it has no VersionRange or DetectorGroup. It carries only two managed modes, three DeviceModel2
 * recipe groups and the shared ModuleId.
 */
package app.upgrade2;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-app-upgrade")
public class KnoxAppUpgradeModule extends AppUpgradeModule {

    @Override
    protected void configureHandler() {
        bind(AppUpgradeHandler.class).to(KnoxAppUpgradeHandler.class).in(Singleton.class);
    }
}
