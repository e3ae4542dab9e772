/*
 * Adds WifiManagementFeature as a singleton policy step for Google managed devices and
 * organization-owned managed profiles from API level M. The configureFeatures hook of
 * AbstractMultibindingModule receives the set binder to fill, and WifiFeatureModule shares this
 * module id.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.WifiManagementFeature;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-management-feature")
public class WifiManagementModule extends AbstractMultibindingModule {
    @Override
    protected void configureFeatures(Multibinder<PolicyStep> steps) {
        steps.addBinding().to(WifiManagementFeature.class).in(Singleton.class);
    }
}
