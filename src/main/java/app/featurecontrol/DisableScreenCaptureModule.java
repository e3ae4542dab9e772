/*
 * Module for one vendor detector group that binds RestrictionFeature to DeviceControlScreenCapture
 * through SingleBindingModule's bindSpecific hook.
 */
package app.featurecontrol;

import app.featuredisable.DeviceControlScreenCapture;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.JANAM)
@ModuleId("disable-screen-capture")
public class DisableScreenCaptureModule extends SingleBindingModule {

    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(DeviceControlScreenCapture.class);
    }
}
