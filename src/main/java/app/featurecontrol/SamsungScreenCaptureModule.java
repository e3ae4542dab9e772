/*
 * Has the same shape as LgScreenCaptureModule and shares its id disable-screen-capture, but is
 * tagged with five SAMSUNG_MDM models and Vendor2.SAMSUNG. Its bindSpecific hook makes
 * RestrictionFeature resolve to ScreenCaptureRestriction.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.featuredisable.ScreenCaptureRestriction;

@RecipeGroup({
    DeviceModel2.SAMSUNG_MDM4,
    DeviceModel2.SAMSUNG_MDM401,
    DeviceModel2.SAMSUNG_MDM5,
    DeviceModel2.SAMSUNG_MDM55,
    DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId(value = "disable-screen-capture")
public class SamsungScreenCaptureModule extends SingleBindingModule {

    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(ScreenCaptureRestriction.class);
    }
}
