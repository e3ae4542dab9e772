/*
 * Reuses PlusApplicationControlModule and only replaces its lock-manager binding with the Garmin
 * implementation. The annotations limit it to the GARMIN detector group on Android M and later.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import app.policy.Vendor2;

import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ServiceMarker
@DetectorGroup(Vendor2.GARMIN)
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("app-control")
public class GarminApplicationControlModule extends PlusApplicationControlModule {

    @Override
    protected void configureApplicationLockManager() {
        bind(ApplicationLockManager.class).to(GarminApplicationLockManager.class);
        // Scoping the concrete class makes the interface binding above resolve to this one shared
        // instance.
        bind(GarminApplicationLockManager.class).in(Singleton.class);
    }

}
