/*
 * Contributes LgWifiSecurityLevelFeature as a PolicyStep through the configureFeatures hook of
 * BaseBindingModule, for the listed recipe models and detector group.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import wifi.restrictions.LgWifiSecurityLevelFeature;

@ModuleId("wifi-security-feature")
@DetectorGroup(Vendor2.LG)
@RecipeGroup({DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
public class WifiSecurityModule2 extends BaseBindingModule {
    @Override
    protected void configureFeatures(Multibinder<PolicyStep> featureBinder) {
        // No scope is given here, and this feature is the only element the override adds.
        featureBinder.addBinding().to(LgWifiSecurityLevelFeature.class);
    }
}
