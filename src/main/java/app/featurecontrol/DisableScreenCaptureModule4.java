package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * SingleBindingModule already adds ScreenCaptureFeature to the feature set. This only picks
 * CaptureRestrictionPolicy as RestrictionFeature for these Galmerio recipes.
 */
@ModuleId("disable-screen-capture")
@RecipeGroup({DeviceModel2.GALMERIO_PS, DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.GALMERIO, Vendor2.KYOCERAPS})
@ServiceMarker
public class DisableScreenCaptureModule4 extends SingleBindingModule {
    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(CaptureRestrictionPolicy.class);
    }
}
