/*
 * Supplies DisableRoamingSyncFeature through the bindRoamingSyncFeatures hook of
 * DisableRoamingSyncModule for the listed recipe models from API level 16, the value of
 * Build.VERSION_CODES.JELLY_BEAN.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import roaming.DisableRoamingSyncFeature;

@ModuleId("disable-roaming-sync-feature")
@VersionRange(min = 16)
@DetectorGroup(Vendor2.SONY)
@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
public class DisableRoamingSyncModule2 extends DisableRoamingSyncModule {
    @Override
    public void bindRoamingSyncFeatures(Multibinder<PolicyStep> multibinder) {
        // Adds one element to the multibinder it is handed, with no scope set here.
        multibinder.addBinding().to(DisableRoamingSyncFeature.class);
    }
}
