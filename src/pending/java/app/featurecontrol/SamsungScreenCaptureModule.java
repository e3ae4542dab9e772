package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel;
import app.policy.Vendor;
import app.featuredisable.ScreenCaptureRestriction;

/**
 * Samsung counterpart of the LG module with the same id. Installing both in one injector would
 * bind RestrictionFeature twice.
 */
@RecipeGroup({
    DeviceModel.SAMSUNG_MDM4,
    DeviceModel.SAMSUNG_MDM401,
    DeviceModel.SAMSUNG_MDM5,
    DeviceModel.SAMSUNG_MDM55,
    DeviceModel.SAMSUNG_MDM57
})
@DetectorGroup(Vendor.SAMSUNG)
@ModuleId(value = "disable-screen-capture")
public class SamsungScreenCaptureModule extends SingleBindingModule {

    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(ScreenCaptureRestriction.class);
    }
}
