/*
 * Overrides two binding hooks of AfwApplicationManagerModule so that, for the listed SOTI Android
 * Plus recipe models, the application manager and the application stop manager resolve to the
 * SotiSyveTro115 implementations, each as a singleton.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Binds the application manager and application stop manager for SOTI Android Plus 11.5 and later.
 */
@ManagedModes
@ModulePriority(10)
@RecipeGroup({
        // The list starts at the 11.5 model; the 11.3 model appears only in the data wipe module's
        // recipe group.
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control-manager")
public class AfwManagedDeviceSotiSyveTro115ApplicationControlManagerModule extends AfwApplicationManagerModule {

    @Override
    protected void bindApplicationManager() {
        bind(ApplicationManager.class).to(SotiSyveTro115ApplicationManager.class).in(Singleton.class);
    }

    @Override
    protected void bindApplicationStopManager() {
        bind(ApplicationStopManager.class).to(SotiSyveTro115ApplicationStopManager.class).in(Singleton.class);
    }
}
