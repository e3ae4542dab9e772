/*
 * For the COPE managed profile on P and later, inherits the managed-profile app-control bindings
 * and replaces only the uninstallation manager, binding AfwDefaultApplicationUninstallationManager
 * as a singleton.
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

@ManagedModes(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control")
public class Cope90ManagedProfileApplicationControlModule extends AfwManagedProfileApplicationControlModule {
    @Override
    protected void bindApplicationUninstallationManager() {
        bind(ApplicationUninstallationManager.class).to(AfwDefaultApplicationUninstallationManager.class).in(Singleton.class);
    }
}
