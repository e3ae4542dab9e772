/*
 * Splits its work between two FeatureSetModule2 hooks for five LG_MDM models. addFeatures puts
 * UnknownSourcesFeature into the PolicyStep multibinder, and bindServices makes
 * UnknownSourcesManager resolve to LgUnknownSourcesControl. It carries Vendor2.LG and the id
 * disable-unknown-sources.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.LgUnknownSourcesControl;
import app.restrictions2.UnknownSourcesFeature;
import app.restrictions2.UnknownSourcesManager;

/**
 * Module for {@link UnknownSourcesFeature} and {@link LgUnknownSourcesControl}.
 */
@RecipeGroup({
    DeviceModel2.LG_MDM1,
    DeviceModel2.LG_MDM2,
    DeviceModel2.LG_MDM23,
    DeviceModel2.LG_MDM31,
    DeviceModel2.LG_MDM621
})
@DetectorGroup(Vendor2.LG)
@ModuleId(value = "disable-unknown-sources")
public class UnknownSourcesModule extends FeatureSetModule2 {

    @Override
    protected void addFeatures(final Multibinder<PolicyStep> featureMultibinder) {
        featureMultibinder.addBinding().to(UnknownSourcesFeature.class);
    }

    @Override
    protected void bindServices() {
        // The binding is unscoped, so each injection of UnknownSourcesManager gets a new
        // LgUnknownSourcesControl.
        bind(UnknownSourcesManager.class).to(LgUnknownSourcesControl.class);
    }
}
