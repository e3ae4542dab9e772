/*
 * For Samsung devices in the listed recipe groups, binds HomeShortcutManager to
 * SamsungV3HomeShortcutManager as a singleton and registers HomeShortcutCommand as a script
 * command.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * Module handles Samsung MDM version 3 launcher control.
 */
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("launcher-control")
public class SamsungMdmV3LauncherControlModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(HomeShortcutManager.class).to(SamsungV3HomeShortcutManager.class).in(Singleton.class);
        // Adds an entry keyed "home_shortcut", so the command is looked up under that name.
        getScriptCommandBinder().addBinding("home_shortcut").to(HomeShortcutCommand.class).in(Singleton.class);
    }
}
