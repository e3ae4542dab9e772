/*
 * Guice module that wires the app-control feature for the listed Sony recipe models on Jelly Bean
 * and later. configure adds to the base module's bindings: Sony implementations of the application
 * manager and control manager, the default blacklist and whitelist managers, and storage
 * singletons. It also registers script commands by name. The base class's configure hooks are
 * overridden here to bind a null lock manager, a no-op stop manager, the default start manager and
 * the app-control processors. Silent install and uninstall registration sits in its own protected
 * method, which SonyMdmV71ApplicationControlModule overrides.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.ApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.GenericUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.ManagedAppsListCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationUnsupportedCommand;

import app.pending.PendingActionType;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({
        DeviceModel2.SONY_MDM2,
        DeviceModel2.SONY_MDM3,
        DeviceModel2.SONY_MDM4,
        DeviceModel2.SONY_MDM7})
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN)
@DetectorGroup(Vendor2.SONY)
@ModuleId("app-control")
public class SonyApplicationControlModule extends BaseApplicationControlModule {
    @Override
    protected void configure() {
        // The base bindings are set up first; everything below adds Sony-specific bindings and
        // script commands on top of them.
        super.configure();

        bind(ApplicationControlSettingsStorage.class).in(Singleton.class);
        bind(ApplicationWhitelistSettingsStorage.class).in(Singleton.class);

        bind(ApplicationManager.class).to(SonyApplicationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(SonyApplicationControlManager.class).in(Singleton.class);
        // Goes through an overridable method, so a subclass can substitute the install and
        // uninstall command classes.
        configureSilentAppInstallation();
        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);
        bind(ApplicationWhitelistManager.class).to(BaseApplicationWhitelistManager.class).in(Singleton.class);
        bind(WhiteListPackageStateChangedListener.class).in(Singleton.class);
        bind(ApplicationInstallationInfoService.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("__list_managed_apps").to(ManagedAppsListCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("appcontrol").to(ApplicationControlCommand.class).in(Singleton.class);
        // The wipe command name stays registered but is mapped to an unsupported-command
        // implementation on these models.
        getScriptCommandBinder().addBinding(WipeApplicationCommand.NAME).to(WipeApplicationUnsupportedCommand.class).in(Singleton.class);
    }

    @Override
    void configureApplicationLockManager() {
        bind(ApplicationLockManager.class).to(NullApplicationLockManager.class).in(Singleton.class);
    }

    @Override
    void configureApplicationProcessors() {
        bind(ApplicationBlacklistProcessor.class).in(Singleton.class);
        bind(ApplicationWhitelistProcessor.class).in(Singleton.class);
        bind(ReportingAppControlProcessor.class).in(Singleton.class);
        bind(GenericProgramControlProcessor.class).in(Singleton.class);
    }

    @Override
    void configureApplicationStartStopManagers() {
        // Stopping applications does nothing here, while starting uses the default manager.
        bind(ApplicationStopManager.class).to(NoopApplicationStopManager.class).in(Singleton.class);
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
    }

    protected void configureSilentAppInstallation() {
        getScriptCommandBinder().addBinding("install").to(InstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(GenericUninstallCommand.class).in(Singleton.class);
        // Besides the two commands, this registers the worker for pending APPLICATION_UNINSTALL
        // actions. The V71 subclass's override does not register it.
        getPendingActionWorkerBinder().addBinding(PendingActionType.APPLICATION_UNINSTALL).to(UninstallPendingActionFragment.class);
    }
}
