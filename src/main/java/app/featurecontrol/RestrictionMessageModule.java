/*
 * On AFW profiles and managed devices at API N or higher, it binds StringPreferenceStore to
 * SupportMessagePolicy on top of BaseFeatureModule2's bindings. No scope is given, so each
 * injection gets a new instance.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

@RecipeGroup({AFW_MANAGED_PROFILE, AFW_MANAGED_DEVICE, AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("restriction-message")
public class RestrictionMessageModule extends BaseFeatureModule2 {

    @Override
    void addExtraBindings() {
        bind(StringPreferenceStore.class).to(SupportMessagePolicy.class);
    }
}
