/*
 * Extends the common command set with the standard device commands. configureCommands runs the
 * parent's registrations first, binds a named File for the enterprise folder, then adds its own
 * names to the same map binder. The applyEnabled flag is passed through unchanged and decides
 * whether "apply" is registered. Most entries are singletons; "foregroundmode" and
 * "upload_debug_report" are unscoped.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.name.Names;

import allowedapps.IdentifyPackageCertificateCommand;
import commands.ClearEnterpriseCommand;
import commands.ExecuteScriptCommand;
import commands.ForegroundModeCommand;
import commands.LockdownOrientationCommand;
import commands.PromptPasswordChangeCommand;
import commands.RequestFolderAccessCommand;
import commands.RingDeviceCommand;
import commands.SetStreamVolumeCommand;
import commands.ShowApplicationsCommand;
import commands.ShowMessageBoxCommand;
import commands.StartAppCommand;
import commands.SwitchRcCommand;
import commands.UploadDebugReportCommand;
import debugreport2.DebugReportCommand;
import debugreport2.SendReportCommand;
import filecommands.ChmodCommand;
import evrovia.IpAddressCommand;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.RefreshInstalledApplicationListCommand;

/**
 * Registers the standard set of {@link CommandRunner} instances.
 */
public abstract class StandardScriptCommandModule extends CommonScriptCommandModule2 {
    public StandardScriptCommandModule(boolean applyEnabled) {
        super(applyEnabled);
    }

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> binder) {
        // The parent runs first so the common names are registered before the standard ones. A
        // name bound in both would be a duplicate MapBinder key.
        super.configureCommands(binder);

        // Constructing a File does not touch the filesystem, so the path need not exist at
        // configure time.
        File file = new File("/enterprise/usr/");
        // The File is injected wherever a @Named("enterpriseFolder") File is requested. Because it
        // is bound inside configureCommands, a subclass that overrides configureCommands without
        // calling super loses this binding as well.
        bind(File.class).annotatedWith(Names.named("enterpriseFolder")).toInstance(file);

        binder.addBinding("showmessagebox").to(ShowMessageBoxCommand.class).in(Singleton.class);
        binder.addBinding("refresh_installed_application_list").to(RefreshInstalledApplicationListCommand.class)
                .in(Singleton.class);

        binder.addBinding("sendreport").to(SendReportCommand.class).in(Singleton.class);
        binder.addBinding("request_debug_report").to(DebugReportCommand.class).in(Singleton.class);
        binder.addBinding("clearenterprise").to(ClearEnterpriseCommand.class).in(Singleton.class);
        binder.addBinding("showapplications").to(ShowApplicationsCommand.class).in(Singleton.class);
        binder.addBinding("start").to(StartAppCommand.class).in(Singleton.class);
        binder.addBinding("lockdownorientation").to(LockdownOrientationCommand.class).in(Singleton.class);
        binder.addBinding("__switch").to(SwitchRcCommand.class).in(Singleton.class);
        binder.addBinding("execute").to(ExecuteScriptCommand.class).in(Singleton.class);
        binder.addBinding("request_folder_access").to(RequestFolderAccessCommand.class).in(Singleton.class);
        binder.addBinding("__chmod").to(ChmodCommand.class).in(Singleton.class);
        // Without a scope, each provisioning of this entry creates a fresh ForegroundModeCommand
        // instead of reusing one.
        binder.addBinding("foregroundmode").to(ForegroundModeCommand.class);
        binder.addBinding("promptpasswordchange").to(PromptPasswordChangeCommand.class).in(Singleton.class);
        binder.addBinding("ipaddr").to(IpAddressCommand.class).in(Singleton.class);
        binder.addBinding("identify_package_certificate").to(IdentifyPackageCertificateCommand.class).in(Singleton.class);
        // Also unscoped, like "foregroundmode", so no instance is shared between provisionings.
        binder.addBinding("upload_debug_report").to(UploadDebugReportCommand.class);
        binder.addBinding("set_stream_volume").to(SetStreamVolumeCommand.class).in(Singleton.class);
        binder.addBinding("ring_device").to(RingDeviceCommand.class).in(Singleton.class);
    }
}
