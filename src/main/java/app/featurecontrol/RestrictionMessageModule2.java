/*
 * Makes StringPreferenceStore resolve, unscoped, to DevicePolicyStringFeature through the
 * extra-bindings hook of BaseFeatureModule2. It is tagged with AFW_COPE_MANAGED_PROFILE,
 * Vendor2.GOOGLE, a minimum of Build.VERSION_CODES.O and the id restriction-message.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "restriction-message")
public class RestrictionMessageModule2 extends BaseFeatureModule2 {

    @Override
    void addExtraBindings() {
        bind(StringPreferenceStore.class).to(DevicePolicyStringFeature.class);
    }
}
