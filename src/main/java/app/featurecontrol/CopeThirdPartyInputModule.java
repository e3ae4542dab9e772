/*
 * For the COPE managed-profile group on Google devices from Android O onward, binds FeatureSpec to
 * InputMethodPolicyImpl. The FeatureModule base separately adds ThirdPartyInputMethodRestriction
 * to the step set.
 */
package app.featurecontrol;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.InputMethodPolicyImpl;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-third-party-input")
public final class CopeThirdPartyInputModule extends FeatureModule {
    @Override
    public void bindPolicies() {
        bind(FeatureSpec.class).to(InputMethodPolicyImpl.class);
    }
}
