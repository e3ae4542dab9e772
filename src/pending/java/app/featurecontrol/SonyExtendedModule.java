/*
 * Sony module for API 21 and up on the MDM71 and MDM8 recipe groups. It takes all inherited Sony
 * feature bindings through SonyMdm7Module and appends an unscoped Sony cellular data feature after
 * them.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import featurecontrol.vendor.SonyCellularDataFeature;

@RecipeGroup({DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@VersionRange(min = 21)
@DetectorGroup(Vendor2.SONY)
@ModuleId("feature-control")
public class SonyExtendedModule extends SonyMdm7Module {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> steps) {
        super.addFeatureBindings(steps);

        steps.addBinding().to(SonyCellularDataFeature.class);
    }
}
