/*
 * Feature-control module for one recipe constant and two vendor detectors from API level 23 on.
 * addFeatureBindings keeps the parent's features and adds PreventUninstallFeature.
 * addExtraFeatures adds AdminRemovableFeature.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.featuredisable.AdminRemovableFeature;
import app.restrictions2.PreventUninstallFeature;

@RecipeGroup(DeviceModel2.HUAWEI_MDM1)
@VersionRange(min = 23)
@DetectorGroup({Vendor2.HUAWEI, Vendor2.HUAWEIEMUI})
@ModuleId("feature-control")
public class HuaweiMdmFeatureModule extends FeatureControlModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featureSetBinder) {
        // Calling super first keeps FeatureControlModule's features in the set.
        super.addFeatureBindings(featureSetBinder);
        featureSetBinder.addBinding().to(PreventUninstallFeature.class);
    }

    @Override
    protected void addExtraFeatures(Multibinder<PolicyStep> featureSet) {
        featureSet.addBinding().to(AdminRemovableFeature.class);
    }
}
