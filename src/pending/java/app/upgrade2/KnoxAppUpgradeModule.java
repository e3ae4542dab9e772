package app.upgrade2;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.Mdm;

/**
 * Binds KnoxAppUpgradeHandler for the listed recipe groups in both managed modes, under the shared
 * module id.
 */
@ManagedModes({Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_MANAGED_DEVICE})
@RecipeGroup({Mdm.SAMSUNG_MDM5, Mdm.SAMSUNG_MDM55, Mdm.SAMSUNG_MDM57})
@ModuleId("disable-app-upgrade")
public class KnoxAppUpgradeModule extends AppUpgradeModule {

    @Override
    protected void configureHandler() {
        bind(AppUpgradeHandler.class).to(KnoxAppUpgradeHandler.class).in(Singleton.class);
    }
}
