/*
 * Builds the script command table for Google-detected devices in the three AFW models listed. It
 * keeps everything CommonScriptCommandModule binds and adds ten more commands, each bound as a
 * singleton under its command name. IxbeLioModule and RequestBugReportModule extend this table
 * further under the same "script-command" id.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import afw.provisioning.AfwProvisionCommand;
import afw.provisioning.RequestAccountCreationScript;
import afw.provisioning.ResetEnterpriseAccountCommand;

import agent.messaging.InsideAgentScriptCommand;
import agent.messaging.OutsideAgentScriptCommand;

import app.browser2.ChromeWorkaroundHandler;
import app.catalog.UpdateAppConfigCommand;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.ResetRcDetectionCommand;
import app.policy.Vendor2;

import commands.WipeAccountCommand;
import commands.WriteSecureSettingCommand;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("script-command")
public class BaseScriptCommandModule extends CommonScriptCommandModule {
    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // The parent bindings must go in first so the Common and Standard commands exist. Adding a
        // key that is already bound there would make the Guice MapBinder fail at injector creation
        // unless duplicates are permitted.
        super.configureCommands(scriptCommandBinder);
        scriptCommandBinder.addBinding("_resetfailedrcdetectionflag").to(ResetRcDetectionCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("afw_provision").to(AfwProvisionCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("writesecuresetting").to(WriteSecureSettingCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("resetenterpriseaccount").to(ResetEnterpriseAccountCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("__wipeaccount").to(WipeAccountCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("outsideagent").to(OutsideAgentScriptCommand.class).in(Singleton.class);
        // INSIDE_AGENT_PREFIX in AbstractScriptExecutor equals this key followed by one space.
        scriptCommandBinder.addBinding("insideagent").to(InsideAgentScriptCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("update_app_config").to(UpdateAppConfigCommand.class).in(Singleton.class);
        scriptCommandBinder.addBinding("request_account_creation").to(RequestAccountCreationScript.class).in(Singleton.class);
        scriptCommandBinder.addBinding("apply_temporary_chrome_workaround").to(ChromeWorkaroundHandler.class).in(Singleton.class);
    }
}
