package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.sdcard.command.FormatVolumeCommand;
import net.quaritor.mobicontrol.sdcard.command.ListVolumesCommand;
import net.quaritor.mobicontrol.sdcard.mount.PlusExtMountFormatter;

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
        bind(PlusExtMountFormatter.class).in(Singleton.class);

        // Script commands are singletons, so one instance serves every invocation and must not
        // keep per-call state.
        getScriptCommandBinder().addBinding("format_volume").to(FormatVolumeCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("list_volumes").to(ListVolumesCommand.class).in(Singleton.class);
    }
}
