/*
 * configure registers a passcode-present snapshot item as a singleton and then calls two abstract
 * hooks in order. Subclasses use those hooks to bind the passcode reset manager and to add
 * passcode script commands to the shared script-command map.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.script.CommandRunner;

import app.modules.ActionLaunchModule;

/**
 * Guice module for all passcode related bindings
 */
public abstract class BasePassCodeModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(PassCodePresentStatus.class).in(Singleton.class);

        configurePassCodeResetManager();
        configurePasscodeCommands(getScriptCommandBinder());
    }

    protected abstract void configurePassCodeResetManager();

    protected abstract void configurePasscodeCommands(MapBinder<String, CommandRunner> scriptCommandBinder);

}
