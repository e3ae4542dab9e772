/*
 * Managed-profile counterpart of the device module. It uses the same device policy grantor, but
 * binds PhoneStatePermissionHandler as the shared singleton handler and
 * PostStartupPermissionCoordinator as the coordinator, which also reacts to provisioning
 * completion and only grants silently.
 */
package app.permission;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("permission-control")
public class AfwManagedProfilePermissionModule extends PermissionModuleBase {

    @Override
    void bindGrantor() {
        bind(PermissionGrantService.class).to(DevicePolicyPermissionGrantor.class).in(Singleton.class);
    }

    @Override
    void bindHandlers() {
        bind(PhoneStatePermissionHandler.class).in(Singleton.class);
        bind(PermissionState.class).to(PhoneStatePermissionHandler.class);
        bind(PermissionRequestHandler.class).to(PhoneStatePermissionHandler.class);
    }

    @Override
    void bindCoordinator() {
        // Binding the base coordinator type to the subclass means anything that injects
        // PermissionGrantCoordinator gets the silent-only variant.
        bind(PermissionGrantCoordinator.class).to(PostStartupPermissionCoordinator.class).in(Singleton.class);
    }
}
