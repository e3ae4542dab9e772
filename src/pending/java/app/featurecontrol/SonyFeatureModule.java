/*
 * Sony module for API 16 and up on the MDM4 recipe group. It fills the addSonyExtras hook of
 * SonyFeatureControlModule2 with AdminRemovableFeature as a singleton step, and SonyMdm7Module
 * builds on this class.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.featuredisable.AdminRemovableFeature;

/**
 * Device policy features for Sony.
 */
@RecipeGroup(DeviceModel2.SONY_MDM4)
@VersionRange(min = 16)
@DetectorGroup(Vendor2.SONY)
@ModuleId("feature-control")
public class SonyFeatureModule extends SonyFeatureControlModule2 {

    @Override
    protected void addSonyExtras(Multibinder<PolicyStep> steps) {
        steps.addBinding().to(AdminRemovableFeature.class).in(Singleton.class);
    }
}
