/*
 * Guice module tagged for the managed-device and COPE managed-device recipes on Marshmallow and
 * up. It fills the three hooks that PermissionModuleBase calls from configure: grants go through
 * the device policy grantor, and a NonEssentialPermissionHandler serves as the permission handler.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("permission-control")
public class AfwManagedDevicePermissionModule extends PermissionModuleBase {

    @Override
    void bindGrantor() {
        bind(PermissionGrantService.class).to(DevicePolicyPermissionGrantor.class).in(Singleton.class);
    }

    @Override
    void bindHandlers() {
        bind(NonEssentialPermissionHandler.class).in(Singleton.class);
        // Linked to the singleton binding above, so both interfaces receive the same handler
        // instance.
        bind(PermissionState.class).to(NonEssentialPermissionHandler.class);
        bind(PermissionRequestHandler.class).to(NonEssentialPermissionHandler.class);
    }

    @Override
    protected void bindCoordinator() {
        bind(PermissionGrantCoordinator.class).in(Singleton.class);
    }
}
