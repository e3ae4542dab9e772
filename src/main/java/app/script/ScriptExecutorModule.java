/*
 * Binds ScriptService to ScriptDispatcher as a singleton, so every injected ScriptService,
 * including the one SmsCommandProcessor uses, is one shared instance.
 */
package app.script;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Provides services used to execute scripts and commands.
 */
@ManagedModes
@ModuleId("script-executor")
public class ScriptExecutorModule extends AbstractModule {

    @Override
    public void configure() {
        bind(ScriptService.class).to(ScriptDispatcher.class).in(Singleton.class);
    }
}
