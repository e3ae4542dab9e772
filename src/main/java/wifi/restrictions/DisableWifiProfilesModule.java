/*
 * Adds WifiProfilesFeature to the policy step set supplied by MultibindingModule. Its annotations
 * declare it for the listed Samsung device models and the Samsung detector group, under the
 * disable-wifi-profiles module id.
 */
package wifi.restrictions;

import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.MultibindingModule;
import app.featurecontrol.PolicyStep;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("disable-wifi-profiles")
public class DisableWifiProfilesModule extends MultibindingModule {

    @Override
    protected void addBindings(Multibinder<PolicyStep> policyStepMultibinder) {
        policyStepMultibinder.addBinding().to(WifiProfilesFeature.class);
    }
}
