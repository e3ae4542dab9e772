/*
 * Registers five legacy script command names in the shared script command map when Guice
 * configures the module, each bound to the command class that runs it. bindScriptCommands is
 * static and takes the binder as a parameter, so it needs no module instance.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import commands.AdminModeCommand;
import commands.DeviceAdminCommand;
import commands.DeviceAdminRemovableCommand;
import commands.LegacyWifiCommand;
import commands.ResetPasswordAttemptsCommand;

@ManagedModes
@ModuleId("base-device")
public class BaseDeviceScriptModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        final MapBinder<String, CommandRunner> myScriptCommandBinder = getScriptCommandBinder();
        bindScriptCommands(myScriptCommandBinder);

    }

    protected static void bindScriptCommands(final MapBinder<String, CommandRunner> binder) {
        binder.addBinding("_adminmode").to(AdminModeCommand.class).in(Singleton.class);
        binder.addBinding("__devadmin").to(DeviceAdminCommand.class).in(Singleton.class);
        binder.addBinding("__devadminremovable").to(DeviceAdminRemovableCommand.class).in(Singleton.class);
        // Unlike the other four bindings, this one has no Singleton scope, so each injection of
        // the wifi command gets a new instance.
        binder.addBinding("__setwifi").to(LegacyWifiCommand.class);
        binder.addBinding("admin_restrictions").to(ResetPasswordAttemptsCommand.class).in(Singleton.class);
    }
}
