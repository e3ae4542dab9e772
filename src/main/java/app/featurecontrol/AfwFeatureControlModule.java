/*
 * Binds RestrictionController to UserRestrictionFeature, tagged with four AFW profile and device
 * models, Vendor2.GOOGLE and the id afw-feature-control.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
    DeviceModel2.AFW_MANAGED_PROFILE,
    DeviceModel2.AFW_MANAGED_DEVICE,
    DeviceModel2.AFW_COPE_MANAGED_PROFILE,
    DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-feature-control")
public class AfwFeatureControlModule extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is given, so Guice builds a new UserRestrictionFeature for each injection of
        // RestrictionController.
        bind(RestrictionController.class).to(UserRestrictionFeature.class);
    }

}
