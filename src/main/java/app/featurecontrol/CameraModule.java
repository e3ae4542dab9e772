/*
 * Binds RestrictionController3 to CameraPolicy through the bindPolicy hook of
 * AbstractPolicyModule, for the AFW managed-device and COPE managed-device recipe groups on
 * Google-detected devices.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-camera")
public class CameraModule extends AbstractPolicyModule {
    @Override
    void bindPolicy() {
        bind(RestrictionController3.class).to(CameraPolicy.class);
    }
}
