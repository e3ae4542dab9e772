/*
 * Overrides both hooks of DefaultApplicationContainerModule for COPE managed devices on Google
 * devices from Android O upward. Installed applications go to UnsupportedInstalledApplicationsList
 * and CopeManagedDeviceApplicationListCollector, and installed-app snapshots come from
 * ManagedDeviceInstalledSnapList.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.snap.InstalledAppsSource;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import snaplist.ManagedDeviceInstalledSnapList;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-container")
public class CopeManagedDeviceApplicationContainerModule extends DefaultApplicationContainerModule {

    @Override
    protected void bindInstalledAppList() {
        bind(InstalledApplicationsList.class).to(UnsupportedInstalledApplicationsList.class).in(Singleton.class);
        bind(ApplicationListCollector.class).to(CopeManagedDeviceApplicationListCollector.class).in(Singleton.class);
    }

    @Override
    protected void bindInstalledSnapList() {
        // The concrete snapshot list is made a singleton, and InstalledAppsSource is linked to it
        // without its own scope. Every InstalledAppsSource injection therefore resolves to that
        // one instance.
        bind(ManagedDeviceInstalledSnapList.class).in(Singleton.class);
        bind(InstalledAppsSource.class).to(ManagedDeviceInstalledSnapList.class);
    }
}
