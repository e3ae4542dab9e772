/*
 * For the listed Samsung MDM recipe groups on Samsung-detected devices, adds
 * RoamingDataRestriction to the policy step set through the bindFeatures hook of
 * MultibindingFeatureModule, under module id disable-roaming-feature.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.featuredisable.RoamingDataRestriction;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("disable-roaming-feature")
public class SamsungRoamingModule extends MultibindingFeatureModule {

    @Override
    protected void bindFeatures(final Multibinder<PolicyStep> binder) {

        binder.addBinding().to(RoamingDataRestriction.class);
    }
}
