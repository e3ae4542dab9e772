/*
 * Adds DisableRoamingFeature, unscoped, to the FeatureSetBinding set for the listed recipe models;
 * MultibindingFeatureModule's final configure creates the set binder and passes it to
 * bindFeatures.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import roaming.DisableRoamingFeature;

@ModuleId("disable-roaming-feature")
@DetectorGroup(Vendor2.SONY)
@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
public class DisableRoamingModule extends MultibindingFeatureModule {
    @Override
    protected void bindFeatures(Multibinder<PolicyStep> featureBinder) {
        // This is the only element this module contributes.
        featureBinder.addBinding().to(DisableRoamingFeature.class);
    }
}
