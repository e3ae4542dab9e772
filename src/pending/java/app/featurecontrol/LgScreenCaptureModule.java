package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel;
import app.policy.Vendor;
import app.featuredisable.LgScreenCapture;

/**
 * Uses the same module id as the Samsung screen capture module, limited here to LG recipes. Both
 * modules bind RestrictionFeature.
 */
@RecipeGroup({
    DeviceModel.LG_MDM1,
    DeviceModel.LG_MDM2,
    DeviceModel.LG_MDM23,
    DeviceModel.LG_MDM31,
    DeviceModel.LG_MDM621
})
@DetectorGroup(Vendor.LG)
@ModuleId(value = "disable-screen-capture")
public class LgScreenCaptureModule extends SingleBindingModule {

    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(LgScreenCapture.class);
    }
}
