/*
 * Shared wiring that adds AppUpgradeCommand to the script command binder under its name as a
 * singleton. It then has each subclass bind AppUpgradeHandler through configureHandler.
 */
package app.upgrade2;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public abstract class AppUpgradeModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(AppUpgradeCommand.COMMAND_NAME).to(AppUpgradeCommand.class).in(Singleton.class);
        configureHandler();
    }

    protected abstract void configureHandler();
}
