/*
 * Variant of the COPE module for Android P and later that overrides only the parser binding, using
 * FreezePeriodPolicyFactory so freeze periods are applied; the managed store and the command
 * registration are inherited.
 */
package app.systemupdate;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("system-update-policy")
public class CopeSystemUpdatePolicyModuleV28 extends CopeSystemUpdatePolicyModule {

    @Override
    protected void bindParser() {
        bind(SystemUpdatePolicyParser.class)
                .to(FreezePeriodPolicyFactory.class)
                .in(Singleton.class);
    }
}
