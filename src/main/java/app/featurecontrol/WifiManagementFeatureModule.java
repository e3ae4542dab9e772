/*
 * Adds one singleton WifiConfigurationFeature to the PolicyStep set through the configureFeatures
 * hook of AbstractMultibindingModule. It is tagged with AFW_COPE_MANAGED_PROFILE, Vendor2.GOOGLE,
 * a minimum of Build.VERSION_CODES.O and the id wifi-management-feature.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.featurecontrol.WifiConfigurationFeature;

@RecipeGroup({DeviceModel2.AFW_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "wifi-management-feature")
public class WifiManagementFeatureModule extends AbstractMultibindingModule {

    @Override
    protected void configureFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(WifiConfigurationFeature.class).in(Singleton.class);
    }

}
