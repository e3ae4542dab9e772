/*
 * Script command table for Samsung-detected devices on the listed SAMSUNG_KNOX and SAMSUNG_MDM
 * recipe models. It keeps every CommonScriptCommandModule command and adds five more as
 * singletons. It shares "_resetfailedrcdetectionflag" and "writesecuresetting" with
 * BaseScriptCommandModule. The two modules are siblings under CommonScriptCommandModule, so those
 * keys are never bound twice in one configureCommands chain.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.auth.command.PasswordVisibilityCommand;
import net.quaritor.mobicontrol.settingscontrol.WatchSettingsCommand;

import agent.uninstall.UninstallAgentCommand;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.ResetRcDetectionCommand;
import app.policy.Vendor2;

import commands.WriteSecureSettingCommand;

@DetectorGroup({Vendor2.SAMSUNG})
@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX1,
        DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23,
        DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34,
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57,
})
@ModuleId("script-command")
public class SamsungKnoxModule2 extends CommonScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // Parent bindings go in first, and none of the five keys below may repeat a name that the
        // Common or Standard tables bind.
        super.configureCommands(scriptCommandBinder);
        scriptCommandBinder.addBinding("_resetfailedrcdetectionflag").to(ResetRcDetectionCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("uninstall_agent").to(UninstallAgentCommand.class).in(Singleton.class);
        // This is the same WriteSecureSettingCommand class that BaseScriptCommandModule binds
        // under this key.
        scriptCommandBinder.addBinding("writesecuresetting").to(WriteSecureSettingCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("watchsettings").to(WatchSettingsCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("password_visibility").to(PasswordVisibilityCommand.class).in(Singleton.class);
    }

}
