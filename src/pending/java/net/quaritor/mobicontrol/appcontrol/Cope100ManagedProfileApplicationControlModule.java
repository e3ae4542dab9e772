/*
 * For the COPE managed profile on Q and later, builds on the P-level COPE module and overrides
 * only the installation binding, pointing it to the Afw100 managed-profile installer.
 * Uninstallation stays bound to AfwDefaultApplicationUninstallationManager through the parent's
 * override.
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
        DeviceModel2.AFW_COPE_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control")
public class Cope100ManagedProfileApplicationControlModule extends Cope90ManagedProfileApplicationControlModule {
    @Override
    protected void bindApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(Afw100ManagedProfileApplicationInstallationManager.class).in(Singleton.class);
    }
}
