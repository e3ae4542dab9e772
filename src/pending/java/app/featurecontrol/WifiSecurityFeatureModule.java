/*
 * Adds a Wi-Fi security level feature to the shared PolicyStep set through the configureFeatures
 * hook of BaseBindingModule. It is annotated for two managed-device modes and four listed models.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import wifi.restrictions.LgWifiSecurityLevelFeature;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@ModuleId("wifi-security-feature")
public class WifiSecurityFeatureModule extends BaseBindingModule {

    @Override
    protected void configureFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(LgWifiSecurityLevelFeature.class);
    }
}
