/*
 * Base Guice module that fills the script-command map binder with the command names common to
 * every configuration, each mapped to its CommandRunner class. configure passes the binder from
 * getScriptCommandBinder to configureCommands, which subclasses override and extend by calling
 * super first. Four protected hooks bind connect, devrename, log and _priority_installation, so a
 * subclass can override one with an empty body to leave that name out. The constructor flag
 * decides whether "apply" is registered at all.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import commands.AgentWipeCommand;
import commands.ApplyCommand;
import commands.CheckinCommand;
import commands.CommentCommand;
import commands.ConnectCommand;
import commands.DisconnectCommand;
import commands.EraseRecordCommand;
import commands.DeviceRenameCommand;
import commands.LogCommand;
import commands.PendingActionCommand;
import commands.PriorityInstallationCommand;
import commands.RecordEndCommand;
import commands.RecordStartCommand;
import commands.ReloadRootCaCommand;
import commands.ReportPayloadInstallationCommand;
import commands.RequireMultipleGeofencePointsCommand;
import commands.RestartAgentCommand;
import commands.SleepCommand;
import commands.SleepExCommand;
import commands.WriteNativeProfileStringCommand;
import commands.WritePrivateProfileStringCommand;
import commands.WriteSecureProfileStringCommand;
import filecommands.CopyFileCommand;
import filecommands.DeleteFileCommand;
import filecommands.MakeDirectoryCommand;
import filecommands.RemoveDirectoryCommand;
import allowedapps.AddAllowedAppCommand;
import allowedapps.DeleteAllowedAppCommand;
import allowedapps.ReadAllowedAppCommand;
import allowedapps.ResetAllowedAppCommand;
import communication.PermanentWakeLockCommand;
import communication.ProcessJobsCommand;
import device.control.AgentOnlineHeartbeatCommand;

/**
 * Registers the common set of {@link CommandRunner} instances.
 */
public abstract class CommonScriptCommandModule2 extends BaseBindingsModule {
    /**
     * Fixed at construction and read only in configureCommands, so it is settled before Guice
     * calls configure.
     */
    private final boolean applyEnabled;

    public CommonScriptCommandModule2(boolean applyEnabled) {
        this.applyEnabled = applyEnabled;
    }

    private void configureApply(MapBinder<String, CommandRunner> binder) {
        binder.addBinding("apply").to(ApplyCommand.class).in(Singleton.class);
    }

    protected void configureCommands(MapBinder<String, CommandRunner> binder) {
        // Some commands have two names: ";" and "rem", "rmdir" and "rd", "mkdir" and "md". For
        // these, the class itself is also bound as a singleton so both keys resolve to one shared
        // instance. A scope on each map entry alone would give each key its own instance.
        bind(CommentCommand.class).in(Singleton.class);
        binder.addBinding(";").to(CommentCommand.class).in(Singleton.class);
        binder.addBinding("rem").to(CommentCommand.class).in(Singleton.class);

        binder.addBinding("writeprivateprofstring").to(WritePrivateProfileStringCommand.class).in(Singleton.class);
        binder.addBinding("writenativeprofstring").to(WriteNativeProfileStringCommand.class).in(Singleton.class);
        binder.addBinding("writesecureprofstring").to(WriteSecureProfileStringCommand.class).in(Singleton.class);

        binder.addBinding("disconnect").to(DisconnectCommand.class).in(Singleton.class);
        binder.addBinding("checkin").to(CheckinCommand.class).in(Singleton.class);
        binder.addBinding("restartagent").to(RestartAgentCommand.class).in(Singleton.class);
        binder.addBinding("__agentwipe").to(AgentWipeCommand.class).in(Singleton.class);

        binder.addBinding("copy").to(CopyFileCommand.class).in(Singleton.class);
        binder.addBinding("del").to(DeleteFileCommand.class).in(Singleton.class);
        // RemoveDirectoryCommand gets the same class-level singleton as CommentCommand because it
        // is reachable under two names.
        bind(RemoveDirectoryCommand.class).in(Singleton.class);
        binder.addBinding("rmdir").to(RemoveDirectoryCommand.class).in(Singleton.class);
        binder.addBinding("rd").to(RemoveDirectoryCommand.class).in(Singleton.class);
        // MakeDirectoryCommand also gets a class-level singleton, for the same reason.
        bind(MakeDirectoryCommand.class).in(Singleton.class);
        binder.addBinding("mkdir").to(MakeDirectoryCommand.class).in(Singleton.class);
        binder.addBinding("md").to(MakeDirectoryCommand.class).in(Singleton.class);

        binder.addBinding("sleep").to(SleepCommand.class).in(Singleton.class);
        binder.addBinding("sleepex").to(SleepExCommand.class).in(Singleton.class);

        binder.addBinding("__reloadrootca").to(ReloadRootCaCommand.class).in(Singleton.class);
        binder.addBinding("__pendingaction").to(PendingActionCommand.class).in(Singleton.class);

        binder.addBinding("add_allowed_app").to(AddAllowedAppCommand.class).in(Singleton.class);
        binder.addBinding("del_allowed_app").to(DeleteAllowedAppCommand.class).in(Singleton.class);
        binder.addBinding("read_allowed_app").to(ReadAllowedAppCommand.class).in(Singleton.class);
        binder.addBinding("reset_allowed_app").to(ResetAllowedAppCommand.class).in(Singleton.class);
        binder.addBinding("permanent_wake_lock").to(PermanentWakeLockCommand.class).in(Singleton.class);
        binder.addBinding("process_jobs").to(ProcessJobsCommand.class).in(Singleton.class);
        binder.addBinding("require_multiple_geofence_points").to(RequireMultipleGeofencePointsCommand.class)
                .in(Singleton.class);

        binder.addBinding("_report_payload_installation").to(ReportPayloadInstallationCommand.class)
                .in(Singleton.class);

        binder.addBinding("record_start").to(RecordStartCommand.class).in(Singleton.class);
        binder.addBinding("record_end").to(RecordEndCommand.class).in(Singleton.class);
        binder.addBinding("erase_record").to(EraseRecordCommand.class).in(Singleton.class);
        // By default each hook binds one name. A subclass that replaces a hook with an empty body
        // leaves that name out of the map, while the fixed names above stay registered.
        configurePriorityInstallation(binder);

        configureDevRename(binder);
        configureLog(binder);
        configureConnect(binder);

        // With applyEnabled false, this module contributes no "apply" entry to the map.
        if (applyEnabled) {
            configureApply(binder);
        }

        // Bound unconditionally. The position of an addBinding call does not affect lookups,
        // because the result is a map keyed by name.
        binder.addBinding("agent_online_heartbeat").to(AgentOnlineHeartbeatCommand.class).in(Singleton.class);
    }

    @Override
    public void configure() {
        // The binder comes from BaseBindingsModule, so every name any subclass adds through
        // configureCommands lands in this one map.
        configureCommands(getScriptCommandBinder());
    }

    /**
     * Overridable hook; the default binds "connect", and a subclass overrides it to bind a
     * different class or nothing.
     */
    protected void configureConnect(MapBinder<String, CommandRunner> binder) {
        binder.addBinding("connect").to(ConnectCommand.class).in(Singleton.class);
    }

    protected void configureDevRename(MapBinder<String, CommandRunner> binder) {
        binder.addBinding("devrename").to(DeviceRenameCommand.class).in(Singleton.class);
    }

    protected void configureLog(MapBinder<String, CommandRunner> binder) {
        binder.addBinding("log").to(LogCommand.class).in(Singleton.class);
    }

    /**
     * Default hook for "_priority_installation"; an empty override removes that name.
     */
    protected void configurePriorityInstallation(MapBinder<String, CommandRunner> binder) {
        binder.addBinding("_priority_installation").to(PriorityInstallationCommand.class).in(Singleton.class);
    }
}
