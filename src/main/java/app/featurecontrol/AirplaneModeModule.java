/*
 * Binds AirplaneModeControl to AirplaneModeRestriction for the two managed-device recipes from API
 * level 28 (P) on.
 */
package app.featurecontrol;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("airplane")
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
public class AirplaneModeModule extends BaseFeatureModule3 {

    @Override
    protected void bindFeatures() {
        // Any code injecting AirplaneModeControl in these setups receives AirplaneModeRestriction;
        // no scope is set here.
        bind(AirplaneModeControl.class).to(AirplaneModeRestriction.class);
    }
}
