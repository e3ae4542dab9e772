/*
 * Profile device module for three managed-profile models from Android 7; it keeps all
 * AfwProfileModule bindings but swaps the lock command.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Device module recipe for managed profile.
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device")
public class ManagedProfileModule extends AfwProfileModule {
    // AfwProfileModule.configure calls this hook, so ProfileLockDevice takes the place of
    // DevicePolicyLockCommand as the singleton DeviceActions.
    @Override
    protected void bindDeviceAdmin() {
        bind(DeviceActions.class).to(ProfileLockDevice.class).in(Singleton.class);
    }
}
