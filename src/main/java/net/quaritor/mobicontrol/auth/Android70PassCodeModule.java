/*
 * Passcode module for API level 24 and above: it binds PasswordChangeLaunchManager to
 * Generic70PasswordChangeLaunchManager and registers no passcode script commands.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.script.CommandRunner;

import net.quaritor.mobicontrol.auth.command.BaseResetPasswordCommand;

import app.modules.VersionRange;
import app.modules.ModuleId;

@VersionRange(min = 24)
@ModuleId("passcode")
public class Android70PassCodeModule extends BasePassCodeModule {

    @Override
    protected void configurePassCodeResetManager() {
        bind(PasswordChangeLaunchManager.class).to(Generic70PasswordChangeLaunchManager.class);
    }

    @Override
    protected void configurePasscodeCommands(final MapBinder<String, CommandRunner> scriptRunnerBinder) {
    }
}
