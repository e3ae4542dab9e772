/*
 * Module annotated for three managed-profile models on Android M and later. Through the bindPolicy
 * hook of AbstractPolicyModule, it binds RestrictionController3 to CameraPolicy.
 */
package app.featurecontrol;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-camera")
public class DisableCameraModule extends AbstractPolicyModule {

    @Override
    void bindPolicy() {
        bind(RestrictionController3.class).to(CameraPolicy.class);
    }
}
