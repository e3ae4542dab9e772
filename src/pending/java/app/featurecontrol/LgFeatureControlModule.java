package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import featurecontrol.DisableMultiUserFeature;
import galberia.feature.BlockOsUpgradeFeature;
import galberia.feature.DisableHomeKeyFeature;

@ModuleId("feature-control")
@DetectorGroup(Vendor2.LG)
@RecipeGroup({DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
public class LgFeatureControlModule extends GalbeRia2FeatureModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featureBinder) {
        // GalbeRia2FeatureModule's features go in first, and these three follow in this order.
        super.addFeatureBindings(featureBinder);

        featureBinder.addBinding().to(DisableHomeKeyFeature.class);
        // This is galberia.feature.BlockOsUpgradeFeature, not the featurecontrol one that
        // FeatureBindingHelper adds for Panasonic.
        featureBinder.addBinding().to(BlockOsUpgradeFeature.class);
        featureBinder.addBinding().to(DisableMultiUserFeature.class);
    }
}
