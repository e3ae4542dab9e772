/*
 * Module for the CASIO detector group that fills SingleBindingModule's bindSpecific hook by
 * binding the single RestrictionFeature slot to SettingsScreenCapture.
 */
package app.featurecontrol;

import app.featuredisable.SettingsScreenCapture;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;

@ModuleMarker
@DetectorGroup(Vendor2.CASIO)
@ModuleId("disable-screen-capture")
public class DisableScreenCaptureModule3 extends SingleBindingModule {

    @Override
    protected void bindSpecific() {
        bind(RestrictionFeature.class).to(SettingsScreenCapture.class);
    }
}
