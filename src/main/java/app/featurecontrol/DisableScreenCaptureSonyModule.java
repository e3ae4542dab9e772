/*
 * Selects DevicePoliciesScreenCapture as the RestrictionFeature for the listed recipe models,
 * while the inherited final configure of SingleBindingModule adds ScreenCaptureFeature to the
 * feature set.
 */
package app.featurecontrol;

import android.os.Build;

import app.featuredisable.DevicePoliciesScreenCapture;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Same module id as the Galmerio screen-capture module. Here RestrictionFeature is
 * DevicePoliciesScreenCapture, from version 16 on.
 */
@ModuleId("disable-screen-capture")
@RecipeGroup({DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN)
@DetectorGroup(Vendor2.SONY)
public class DisableScreenCaptureSonyModule extends SingleBindingModule {
    @Override
    protected void bindSpecific() {
        // Runs after ScreenCaptureFeature has joined the set, because
        // SingleBindingModule.configure calls bindSpecific last.
        bind(RestrictionFeature.class).to(DevicePoliciesScreenCapture.class);
    }
}
