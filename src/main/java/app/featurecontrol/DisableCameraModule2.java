/*
 * Policy module for Google devices on Android 14 exactly, since its min and max API levels are
 * both UPSIDE_DOWN_CAKE. It covers managed device, managed profile, COPE and organization-owned
 * recipes. Through AbstractPolicyModule it also adds CameraFeature to the feature set.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE;
import static app.policy.Vendor2.GOOGLE;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({
        AFW_MANAGED_DEVICE,
        AFW_MANAGED_PROFILE,
        AFW_COPE_MANAGED_PROFILE,
        AFW_COPE_MANAGED_DEVICE,
        AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(max = Build.VERSION_CODES.UPSIDE_DOWN_CAKE, min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@DetectorGroup(GOOGLE)
@ModuleId("disable-camera")
public final class DisableCameraModule2 extends AbstractPolicyModule {

    @Override
    protected void bindPolicy() {
        // SamsungDisableCameraModule shares the disable-camera id and binds this same interface to
        // CameraRestriction instead.
        bind(RestrictionController3.class).to(DisableCameraFeature.class);
    }
}
