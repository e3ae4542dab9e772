package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel.KC503;
import static app.policy.DeviceModel2.GALMERIO_PS;

import com.google.inject.multibindings.Multibinder;

import app.modules.BindingGroup;
import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@ModuleMarker
@RecipeGroup(GALMERIO_PS)
@BindingGroup(KC503)
@VersionRange(min = 23)
@ModuleId("feature-control")
public class GalmerioFeatureControlModule extends FeatureControlModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> bindings) {
        // Keeps the base module's feature bindings before the Galmerio ones are added.
        super.addFeatureBindings(bindings);
        GalmerioFeatureBindings.bindCoreFeatures(bindings);
        // This KC503 variant also binds vendor features, while GalmerioPsFeatureControlModule stops
        // after the core set.
        GalmerioFeatureBindings.bindVendorFeatures(bindings);

    }
}
