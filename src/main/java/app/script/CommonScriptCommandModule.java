/*
 * Adds six singleton commands, each keyed by command name, on top of those bound by
 * StandardScriptCommandModule. BaseScriptCommandModule, SamsungKnoxModule2 and SonyModule extend
 * this table. It passes true to the parent constructor and registers under the "script-command"
 * module id.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import commands.MigrateCommand;
import commands.QueryContentProviderCommand;
import commands.SettingsBackupToggleCommand;
import commands.SqlCommand;

import device.control.AppLauncherCommand;

import net.quaritor.mobicontrol.appcontrol.command.RetryEnterpriseAppCommand;

import app.modules.ModuleId;

@ModuleId("script-command")
public class CommonScriptCommandModule extends StandardScriptCommandModule {

    public CommonScriptCommandModule() {
        super(true);
    }

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // Parent bindings go in first. A MapBinder that does not permit duplicates fails when a
        // key is bound twice, so names added here must not repeat the parent's.
        super.configureCommands(scriptCommandBinder);
        scriptCommandBinder.addBinding("query_content_provider").to(QueryContentProviderCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("settingsbackuptoggle").to(SettingsBackupToggleCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("migrate").to(MigrateCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("retry_enterprise_app").to(RetryEnterpriseAppCommand.class).in(Singleton.class);
        // This key comes from the SqlCommand.COMMAND_NAME constant rather than a literal.
        scriptCommandBinder.addBinding(SqlCommand.COMMAND_NAME).to(SqlCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("start_app_launcher").to(AppLauncherCommand.class).in(Singleton.class);
    }

}
