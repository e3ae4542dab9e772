/*
 * Adds the mount module's script command: the name list_volumes is registered on the script
 * command binder and resolves to a single shared ListVolumesCommand.
 */
package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;
import net.quaritor.mobicontrol.sdcard.command.ListVolumesCommand;

import app.modules.ModuleMarker;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * Guice module for mount components.
 */
@ModuleMarker
@ModuleId("mount")
public class PlusMountModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("list_volumes").to(ListVolumesCommand.class).in(Singleton.class);
    }
}
