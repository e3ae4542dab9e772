/*
 * For the managed profile and organization-owned managed profile modes on Android Q and later,
 * reuses AfwManagedProfileApplicationControlModule. It overrides its two bind hooks so that
 * installation and uninstallation go to the Afw100 managed-profile managers as singletons, and
 * leaves the parent's other bindings as they are.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.modules.ManagedModes;
import app.modules.DetectorGroup;

@ManagedModes({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control")
public class Afw100ManagedProfileApplicationControlModule extends AfwManagedProfileApplicationControlModule {
    @Override
    protected void bindApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(Afw100ManagedProfileApplicationInstallationManager.class).in(Singleton.class);
    }

    @Override
    protected void bindApplicationUninstallationManager() {
        bind(ApplicationUninstallationManager.class).to(Afw100ManagedProfileApplicationUninstallationManager.class).in(Singleton.class);
    }
}
