/*
 * Adds three entries to the shared map of script command names to runners, each runner a
 * singleton: "reset" runs WipeDeviceCommand, the password-reset command runs under its own NAME
 * key, and "unlock_device" runs Afw80UnlockDeviceCommand. It also binds AuditSink to NoOpAuditSink
 * as a singleton.
 */
package app.bootstrap2;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.script.CommandRunner;

import net.quaritor.mobicontrol.auth.command.Afw80UnlockDeviceCommand;
import net.quaritor.mobicontrol.auth.command.BaseResetPasswordCommand;

import device.control.WipeDeviceCommand;

import audit.AuditSink;
import audit.NoOpAuditSink;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("direct-boot-script-commands")
public class DirectBootCommandsModule extends BaseBindingsModule {

    protected void bindCommands(MapBinder<String, CommandRunner> binder) {
        bind(AuditSink.class).to(NoOpAuditSink.class).in(Singleton.class);
        binder.addBinding("reset").to(WipeDeviceCommand.class).in(Singleton.class);
        binder.addBinding(BaseResetPasswordCommand.NAME).to(BaseResetPasswordCommand.class).in(Singleton.class);
        binder.addBinding("unlock_device").to(Afw80UnlockDeviceCommand.class).in(Singleton.class);
    }

    @Override
    public void configure() {
        // The map binder comes from the base module, so these entries merge with the keys that
        // other modules add.
        bindCommands(getScriptCommandBinder());
    }
}
