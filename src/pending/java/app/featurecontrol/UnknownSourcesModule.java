package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel;
import app.policy.Vendor;
import app.restrictions2.LgUnknownSourcesControl;
import app.restrictions2.UnknownSourcesFeature;
import app.restrictions2.UnknownSourcesManager;

/**
 * Module for {@link UnknownSourcesFeature} and {@link LgUnknownSourcesControl}.
 */
@RecipeGroup({
    DeviceModel.LG_MDM1,
    DeviceModel.LG_MDM2,
    DeviceModel.LG_MDM23,
    DeviceModel.LG_MDM31,
    DeviceModel.LG_MDM621
})
@DetectorGroup(Vendor.LG)
@ModuleId(value = "disable-unknown-sources")
public class UnknownSourcesModule extends FeatureSetModule2 {

    // The unknown sources feature joins the shared step set without a scope.
    @Override
    protected void addFeatures(final Multibinder<PolicyStep> featureMultibinder) {
        featureMultibinder.addBinding().to(UnknownSourcesFeature.class);
    }

    @Override
    protected void bindServices() {
        // The manager interface is bound to the LG implementation, matching this module's LG-only
        // recipes.
        bind(UnknownSourcesManager.class).to(LgUnknownSourcesControl.class);
    }
}
