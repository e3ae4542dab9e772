/*
 * Samsung module that fills the two hooks of FeatureSetModule2. addFeatures contributes
 * UnknownSourcesFeature as a policy step, and bindServices points UnknownSourcesManager at
 * KnoxUnknownSourcesControl, so any class injecting that interface gets the Knox control.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.KnoxUnknownSourcesControl;
import app.restrictions2.UnknownSourcesFeature;
import app.restrictions2.UnknownSourcesManager;

/**
 * Device policy features for Samsung.
 */
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("disable-unknown-sources")
public class UnknownSourcesModule2 extends FeatureSetModule2 {
    @Override
    protected void addFeatures(Multibinder<PolicyStep> features) {
        features.addBinding().to(UnknownSourcesFeature.class);
    }
    @Override
    protected void bindServices() {
        bind(UnknownSourcesManager.class).to(KnoxUnknownSourcesControl.class);
    }
}
