package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.DeviceMode;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.MinSdk;
import net.quaritor.mobicontrol.module.ModuleId;
import net.quaritor.mobicontrol.module.SupportedModes;
import net.quaritor.mobicontrol.module.VendorSpecific;

/**
 * Used only for managed profile and organization-owned managed profile modes on Q or later. It
 * shares the app-control module id with the other application control modules.
 */
@SupportedModes({
        DeviceMode.AFW_MANAGED_PROFILE,
        DeviceMode.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@MinSdk(min = Build.VERSION_CODES.Q)
@VendorSpecific(Vendor.GOOGLE)
@ModuleId("app-control")
public class Afw100ManagedProfileApplicationControlModule extends AfwManagedProfileApplicationControlModule {
    // Both overrides replace the parent's manager bindings with the Afw100 implementations. All
    // other bindings come from the parent.
    @Override
    protected void bindApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(Afw100ManagedProfileApplicationInstallationManager.class).in(Singleton.class);
    }

    @Override
    protected void bindApplicationUninstallationManager() {
        bind(ApplicationUninstallationManager.class).to(Afw100ManagedProfileApplicationUninstallationManager.class).in(Singleton.class);
    }
}
