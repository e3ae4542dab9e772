/*
 * Adds the managed-profile command names on top of the inherited configureCommands registrations.
 * It calls the parent first and then binds its own names into the same map binder. Four hooks are
 * overridden with empty bodies, so this module binds nothing through them. Every binding here is
 * singleton-scoped.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import agent.messaging.DirectOutsideAgentScriptCommand;
import agent.messaging.InsideAgentScriptCommand;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.ResetRcDetectionCommand;
import app.policy.Vendor2;
import afw.provisioning.AfwProvisionCommand;
import afw.provisioning.ResetEnterpriseAccountCommand;
import commands.WipeAccountCommand;
import commands.WriteSecureSettingCommand;

/**
 * Registers the AFW Company Owned Personal Enabled managed profile set of {@link CommandRunner} instances.
 * These implementations are used on Android 8.0 (API 26) and above.
 */
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = 26)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("script-command")
public class AfwCopeProfileScriptModule extends CommonScriptCommandModule {
    /**
     * Binds the profile-only names, including both agent messaging names. Guice's MapBinder
     * rejects a key bound twice to different targets unless duplicates are permitted, so none of
     * these names may also be bound by the parent's configureCommands.
     */
    private void configureProfileCommands(MapBinder<String, CommandRunner> binder) {
        binder.addBinding("_resetfailedrcdetectionflag").to(ResetRcDetectionCommand.class).in(Singleton.class);
        binder.addBinding("afw_provision").to(AfwProvisionCommand.class).in(Singleton.class);

        binder.addBinding("writesecuresetting").to(WriteSecureSettingCommand.class).in(Singleton.class);
        binder.addBinding("resetenterpriseaccount").to(ResetEnterpriseAccountCommand.class).in(Singleton.class);
        binder.addBinding("__wipeaccount").to(WipeAccountCommand.class).in(Singleton.class);

        binder.addBinding("outsideagent").to(DirectOutsideAgentScriptCommand.class).in(Singleton.class);
        binder.addBinding("insideagent").to(InsideAgentScriptCommand.class).in(Singleton.class);
    }

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> binder) {
        // The parent runs first so its shared names are registered before the profile names are
        // added to the same binder.
        super.configureCommands(binder);
        configureProfileCommands(binder);
    }

    /**
     * Empty body: this module binds no connect command through this hook, and the same holds for
     * the three hooks below.
     */
    @Override
    protected void configureConnect(MapBinder<String, CommandRunner> binder) {
    }

    @Override
    protected void configureDevRename(MapBinder<String, CommandRunner> binder) {
    }

    @Override
    protected void configureLog(MapBinder<String, CommandRunner> binder) {
    }

    @Override
    protected void configurePriorityInstallation(MapBinder<String, CommandRunner> binder) {
    }
}
