/*
 * Registers the advanced-settings bindings with Guice. It binds a singleton startup config loader
 * and a singleton LogConfigStore, and maps the "__setadvsetting" script command to a singleton
 * AdvSettingCommand.
 */
package app.advancedsettings;

import com.google.inject.Singleton;

import commands.AdvSettingCommand;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("advanced-settings")
public class AdvancedSettingsModule extends BaseBindingsModule {
    /**
     * configure calls this first, and subclasses override it to point StartupConfigLoader at their
     * own loader subclass.
     */
    protected void configureStartupLoader() {
        bind(StartupConfigLoader.class).in(Singleton.class);
    }


    @Override
    protected void configure() {
        configureStartupLoader();
        bind(LogConfigStore.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("__setadvsetting").to(AdvSettingCommand.class).in(Singleton.class);
    }

}
