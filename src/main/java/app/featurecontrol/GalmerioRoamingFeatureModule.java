/*
 * Service module for GALMERIO and KYOCERAPS detector groups on GALMERIO_MDM2 and GALMERIO_MDM3
 * recipes. It adds the roaming data usage feature to the multibinder supplied by
 * MultibindingFeatureModule.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.GALMERIO_MDM2;
import static app.policy.DeviceModel2.GALMERIO_MDM3;
import static app.policy.Vendor2.GALMERIO;
import static app.policy.Vendor2.KYOCERAPS;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;

@ServiceMarker
@RecipeGroup({
        GALMERIO_MDM2,
        GALMERIO_MDM3
})
@DetectorGroup({
        GALMERIO,
        KYOCERAPS
})
@ModuleId("disable-roaming-feature")
public class GalmerioRoamingFeatureModule extends MultibindingFeatureModule {
    // The binder arrives already created by the base class; each addBinding call adds one element
    // to the feature set.
    @Override
    protected void bindFeatures(Multibinder<PolicyStep> bind) {
        // Uses the Galmerio MDM DisableRoamingDataUsageFeature, not the parent-profile
        // RoamingDataUsageFeature that shares its setting name.
        bind.addBinding().to(DisableRoamingDataUsageFeature.class);
    }
}
