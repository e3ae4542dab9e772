/*
 * Contributes WifiChangesFeature to the set of policy steps bound with the FeatureSetBinding
 * annotation. Its annotations declare it for the listed Samsung device models and the Samsung
 * detector group, under the disable-wifi-changes module id.
 */
package wifi.restrictions;

import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.BaseBindingsModule;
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
@ModuleId("disable-wifi-changes")
public class DisableWifiChangesModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(WifiChangesFeature.class);

    }

}
