/*
 * Module for the two listed recipe groups and two detector groups. It supplies
 * DisableRoamingSyncingFeature through the bindRoamingSyncFeatures hook of
 * DisableRoamingSyncModule.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.GALMERIO, Vendor2.KYOCERAPS})
@ServiceMarker
@ModuleId("disable-roaming-sync-feature")
public class RoamingSyncFeatureModule extends DisableRoamingSyncModule {

    @Override
    public void bindRoamingSyncFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(DisableRoamingSyncingFeature.class);
    }
}
