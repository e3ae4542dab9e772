/*
 * Feature-control module for GALMERIO_PS recipes that keeps FeatureControlModule's feature
 * bindings and adds the Galmerio core features. It leaves out the vendor features that
 * GalmerioFeatureControlModule also binds.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.GALMERIO_PS;

import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;

@ModuleMarker
@RecipeGroup(GALMERIO_PS)
@ModuleId("feature-control")
public class GalmerioPsFeatureControlModule extends FeatureControlModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> bindings) {
        super.addFeatureBindings(bindings);
        GalmerioFeatureBindings.bindCoreFeatures(bindings);
    }
}
