/*
 * Device module for fully managed and COPE managed devices on Android 8 and later, reusing
 * AfwManagedDeviceModule otherwise unchanged.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = 26) // Android 8
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device")
public class ManagedDeviceModule extends AfwManagedDeviceModule {

    // Empty override, so the parent's bindSingletons body does not run for this module.
    @Override
    protected void bindSingletons() {

    }

    @Override
    protected void configure() {
        super.configure();
    }
}
