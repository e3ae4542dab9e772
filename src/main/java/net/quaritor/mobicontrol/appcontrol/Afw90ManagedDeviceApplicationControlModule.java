/*
 * Guice module for the app-control module id on Google devices, Android P and later, for managed
 * device and COPE managed device recipes. It keeps its parent's application control bindings and
 * replaces only the application start manager.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control")
public class Afw90ManagedDeviceApplicationControlModule extends AfwManagedDeviceApplicationControlModule {
    // Overrides the start-manager hook so that ApplicationStartManager resolves to one shared
    // instance of the P-and-later managed-device variant.
    @Override
    protected void bindApplicationStartManager() {
        bind(ApplicationStartManager.class).to(Afw90ManagedDeviceApplicationStartManager.class).in(Singleton.class);
    }
}
