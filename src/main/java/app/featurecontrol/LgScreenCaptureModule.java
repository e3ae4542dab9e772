/*
 * Makes RestrictionFeature resolve to LgScreenCapture through the bindSpecific hook of
 * SingleBindingModule. It is tagged with five LG_MDM models, Vendor2.LG and the id
 * disable-screen-capture, which SamsungScreenCaptureModule also uses.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.featuredisable.LgScreenCapture;

@RecipeGroup({
    DeviceModel2.LG_MDM1,
    DeviceModel2.LG_MDM2,
    DeviceModel2.LG_MDM23,
    DeviceModel2.LG_MDM31,
    DeviceModel2.LG_MDM621
})
@DetectorGroup(Vendor2.LG)
@ModuleId(value = "disable-screen-capture")
public class LgScreenCaptureModule extends SingleBindingModule {

    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(LgScreenCapture.class);
    }
}
