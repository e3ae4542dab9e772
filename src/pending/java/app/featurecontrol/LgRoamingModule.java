/*
 * For the listed LG MDM recipe groups on LG-detected devices, adds LgRoamingRestriction to the
 * policy step set through the bindFeatures hook of MultibindingFeatureModule, under module id
 * disable-roaming-feature.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import galberia.roaming.LgRoamingRestriction;

@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("disable-roaming-feature")
public class LgRoamingModule extends MultibindingFeatureModule {

    @Override
    protected void bindFeatures(final Multibinder<PolicyStep> binder) {

        binder.addBinding().to(LgRoamingRestriction.class);
    }
}
