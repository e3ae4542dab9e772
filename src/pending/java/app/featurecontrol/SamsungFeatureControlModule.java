/*
 * Extends the MDM 5.5 feature module for Samsung devices in the MDM 5.7 recipe group and changes
 * only the bindSingleton hook.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;
import static app.policy.Vendor2.SAMSUNG;

import com.google.inject.Singleton;

import garvanix.ForceStopBlacklistCleanup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Only SAMSUNG_MDM57 is listed. The feature-control module id is the same one the Casio and
 * Galmerio modules use.
 */
@RecipeGroup({SAMSUNG_MDM57})
@DetectorGroup(SAMSUNG)
@ModuleId("feature-control")
public class SamsungFeatureControlModule extends SamsungMdm55FeatureModule {

    // Replaces the parent hook without calling super, so MDM 5.7 gets one shared
    // ForceStopBlacklistCleanup.
    @Override
    protected void bindSingleton() {
        bind(ForceStopBlacklistCleanup.class).in(Singleton.class);
    }
}
