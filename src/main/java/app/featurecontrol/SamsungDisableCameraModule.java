/*
 * Policy module for Samsung devices on SAMSUNG_MDM4 to SAMSUNG_MDM57 recipes. After
 * AbstractPolicyModule adds CameraFeature to the feature set, it binds RestrictionController3 to
 * CameraRestriction.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;
import static app.policy.Vendor2.SAMSUNG;

import app.featuredisable.CameraRestriction;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({
        SAMSUNG_MDM4,
        SAMSUNG_MDM401,
        SAMSUNG_MDM5,
        SAMSUNG_MDM55,
        SAMSUNG_MDM57
})
@DetectorGroup(SAMSUNG)
@ModuleId("disable-camera")
public class SamsungDisableCameraModule extends AbstractPolicyModule {

    @Override
    void bindPolicy() {
        bind(RestrictionController3.class).to(CameraRestriction.class);
    }

}
