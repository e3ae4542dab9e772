/*
 * Guice module for the listed Samsung MDM models and the Samsung vendor detector, marked with
 * ContextMarker. It binds ApplicationDataBackupManager to the Samsung implementation as a
 * singleton and registers the backup and restore apply handlers.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("app-data-backup")
public class SamsungApplicationDataBackupModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Bind application data backup manager and handlers
        bind(ApplicationDataBackupManager.class).to(SamsungApplicationDataBackupManager.class).in(Singleton.class);
        // Adds entries to the apply-command binder from BaseBindingsModule, keyed by the command
        // names "app_backup" and "app_restore". Each key maps to its own handler class.
        getApplyCommandBinder().addBinding("app_backup").to(ApplicationDataBackupApplyHandler.class);
        getApplyCommandBinder().addBinding("app_restore").to(ApplicationDataRestoreApplyHandler.class);
    }
}
