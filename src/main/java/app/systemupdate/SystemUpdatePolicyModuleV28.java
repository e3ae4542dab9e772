/*
 * Variant for Android P and later covering managed devices and organization-owned managed
 * profiles. It keeps the inherited command registration. It binds the freeze period parser and the
 * store that turns platform validation failures into FeatureException.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("system-update-policy")
public class SystemUpdatePolicyModuleV28 extends SystemUpdatePolicyModule {

    @Override
    protected void bindDependencies() {
        bind(SystemUpdatePolicyParser.class)
                .to(FreezePeriodPolicyFactory.class)
                .in(Singleton.class);

        bind(SystemUpdatePolicyStore.class)
                .to(ValidatingDevicePolicyStore.class)
                .in(Singleton.class);
    }
}
