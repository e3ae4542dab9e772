package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Adds the Android settings application to the default whitelisted applications of AfW managed devices.
 * Identifier for this module is {@code afw-default-whitelist-applications}
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-default-whitelist-applications")
public class AfwManagedDeviceDefaultWhiteListApplicationsModule extends AfwDefaultWhiteListApplicationsModule {

    // Only adds to the set passed in by the base module, so the settings package is whitelisted on
    // both managed device recipes above.
    @Override
    protected void configureDefaultWhitelistedApps(final Set<String> applications) {
        applications.add("com.android.settings");
    }
}
