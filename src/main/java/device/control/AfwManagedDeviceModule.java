/*
 * Guice module, chosen by its annotations for the AFW managed-device recipe on API N and later
 * with the Google detector, that overrides the device-admin hook so DeviceActions resolves to
 * RebootOperations.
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

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device")
public class AfwManagedDeviceModule extends GoogleManagedModule {

    @Override
    protected void bindDeviceAdmin() {
        // Singleton scope means every injection of DeviceActions shares one RebootOperations
        // instance.
        bind(DeviceActions.class).to(RebootOperations.class).in(Singleton.class);
    }
}
