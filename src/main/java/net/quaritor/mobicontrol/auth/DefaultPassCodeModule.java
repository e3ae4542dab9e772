/*
 * Supplies the default launch manager for password changes and registers the reset-password script
 * commands, with the Android helper placed behind ResetPasswordCommandHelper.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.script.CommandRunner;

import net.quaritor.mobicontrol.auth.command.AndroidResetPasswordCommandHelper;
import net.quaritor.mobicontrol.auth.command.BaseResetPasswordCommand;
import net.quaritor.mobicontrol.auth.command.ResetPasswordCommand;
import net.quaritor.mobicontrol.auth.command.ResetPasswordCommandHelper;

import app.modules.ModuleId;

/**
 * Guice bindings for the passCode module.
 */
@ModuleId("passcode")
public class DefaultPassCodeModule extends BasePassCodeModule {

    @Override
    protected void configurePassCodeResetManager() {
        // No scope is given, so Guice builds a new DefaultPasswordChangeLaunchManager for each
        // injection.
        bind(PasswordChangeLaunchManager.class).to(DefaultPasswordChangeLaunchManager.class);
    }

    @Override
    protected void configurePasscodeCommands(final MapBinder<String, CommandRunner> commandMap) {
        bind(AndroidResetPasswordCommandHelper.class).in(Singleton.class);
        bind(ResetPasswordCommandHelper.class).to(AndroidResetPasswordCommandHelper.class);
        bind(ResetPasswordCommand.class).in(Singleton.class);
        // BaseResetPasswordCommand.NAME and "unlock" both map to ResetPasswordCommand. That class
        // is singleton-bound, so both command names run the same instance.
        commandMap.addBinding(BaseResetPasswordCommand.NAME).to(ResetPasswordCommand.class).in(Singleton.class);
        commandMap.addBinding("unlock").to(ResetPasswordCommand.class).in(Singleton.class);
    }
}
