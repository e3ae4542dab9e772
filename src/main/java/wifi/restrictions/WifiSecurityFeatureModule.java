/*
 * Adds WifiSecurityLevelFeature to the PolicyStep multibinder that BaseBindingModule passes to
 * configureFeatures; its annotations limit it to the listed SAMSUNG_MDM recipes.
 */
package wifi.restrictions;

import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.BaseBindingModule;
import app.featurecontrol.PolicyStep;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ModuleId("wifi-security-feature")
public class WifiSecurityFeatureModule extends BaseBindingModule {

    @Override
    protected void configureFeatures(Multibinder<PolicyStep> policySteps) {
        // Adds one element to the set, leaving steps from other modules in place.
        policySteps.addBinding().to(WifiSecurityLevelFeature.class);
    }
}
