/*
 * Adds MinimumWifiSecurityFeature to the PolicyStep set through the configureFeatures hook of
 * BaseBindingModule. It is tagged with six SONY_MDM models, Vendor2.SONY, a minimum of
 * Build.VERSION_CODES.JELLY_BEAN and the id wifi-security-feature.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.featurecontrol.feature.wifi.MinimumWifiSecurityFeature;

@RecipeGroup({
    DeviceModel2.SONY_MDM2,
    DeviceModel2.SONY_MDM3,
    DeviceModel2.SONY_MDM4,
    DeviceModel2.SONY_MDM7,
    DeviceModel2.SONY_MDM71,
    DeviceModel2.SONY_MDM8
})
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN)
@DetectorGroup(Vendor2.SONY)
@ModuleId(value = "wifi-security-feature")
public class WifiSecurityFeatureModule4 extends BaseBindingModule {

    @Override
    protected void configureFeatures(Multibinder<PolicyStep> binder) {
        // No scope is given, so a new MinimumWifiSecurityFeature is built each time the set is
        // provided.
        binder.addBinding().to(MinimumWifiSecurityFeature.class);
    }
}
