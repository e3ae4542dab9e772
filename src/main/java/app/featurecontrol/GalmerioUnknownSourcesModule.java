package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.UnknownSourcesFeature;
import app.restrictions2.UnknownSourcesManager;
import app.restrictions2.GalmerioUnknownSourcesControl;

/**
 * Binds the shared UnknownSourcesFeature step to the Galmerio control. Only one
 * UnknownSourcesManager binding may exist per injector, so another vendor's unknown-sources module
 * cannot be installed alongside.
 */
@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("disable-unknown-sources")
public class GalmerioUnknownSourcesModule extends FeatureSetModule2 {

    @Override
    protected void addFeatures(final Multibinder<PolicyStep> features) {

        features.addBinding().to(UnknownSourcesFeature.class);
    }

    @Override
    protected void bindServices() {

        bind(UnknownSourcesManager.class).to(GalmerioUnknownSourcesControl.class);
    }
}
