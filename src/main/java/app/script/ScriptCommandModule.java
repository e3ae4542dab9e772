/*
 * Maps script command names to their runner classes through a Guice map binder, adding this
 * module's commands to those bound by the base module.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import agent.uninstall.UninstallAgentCommand;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.policy.ResetRcDetectionCommand;
import commands.ChattyFilterCommand;
import commands.LockScreenCommand;
import commands.QuickSettingsTilesCommand;
import commands.WriteSecureSettingCommand;

import net.quaritor.mobicontrol.admin.SilentAdminCommand;
import net.quaritor.mobicontrol.auth.command.PasswordVisibilityCommand;
import net.quaritor.mobicontrol.settingscontrol.WatchSettingsCommand;

@ServiceMarker
@ModuleId("script-command")
public class ScriptCommandModule extends CommonScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> mapBinder) {
        // The base bindings are added first; by default Guice rejects a key bound twice in one
        // MapBinder at injector creation, so new names should differ from the base module's.
        super.configureCommands(mapBinder);
        // Each key is the exact string looked up in the map, and Singleton scope means one runner
        // instance per injector is reused for every invocation of that name.
        mapBinder.addBinding("_resetfailedrcdetectionflag").to(ResetRcDetectionCommand.class).in(Singleton.class);
        mapBinder.addBinding("uninstall_agent").to(UninstallAgentCommand.class).in(Singleton.class);
        mapBinder.addBinding("writesecuresetting").to(WriteSecureSettingCommand.class).in(Singleton.class);
        mapBinder.addBinding("watchsettings").to(WatchSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding("__admin").to(SilentAdminCommand.class).in(Singleton.class);
        mapBinder.addBinding("quick_settings_tiles").to(QuickSettingsTilesCommand.class).in(Singleton.class);
        mapBinder.addBinding("lockscreen").to(LockScreenCommand.class).in(Singleton.class);
        mapBinder.addBinding("password_visibility").to(PasswordVisibilityCommand.class).in(Singleton.class);
        mapBinder.addBinding("chattyfilter").to(ChattyFilterCommand.class).in(Singleton.class);
    }
}
