/*
 * Guice module chosen for the listed Android for Work device models on Google hardware; it adds
 * DisableElvoNiaLegacyFeature to the FeatureSetBinding policy-step set.
 */
package app.battery;

import com.google.inject.multibindings.Multibinder;

import app.elvonia.DisableElvoNiaLegacyFeature;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-elvonia")
public class ElvoNiaAfwModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Binds no controller or command itself. The Honeywell, Panasonic and MDM22 subclasses
        // call super.configure and then add their own.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(DisableElvoNiaLegacyFeature.class);
    }
}
