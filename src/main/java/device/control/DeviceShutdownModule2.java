/*
 * Guice module that binds DeviceShutdown to LenovoShutdownHandler for the listed managed mode,
 * device model and vendor group on API level P or later.
 */
package device.control;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.LENOVO_CSDK)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device-shutdown")
public final class DeviceShutdownModule2 extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is given, so Guice builds a new handler for each injection.
        bind(DeviceShutdown.class).to(LenovoShutdownHandler.class);
    }
}
