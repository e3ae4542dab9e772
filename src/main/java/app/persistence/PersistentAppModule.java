/*
 * Registers AppPersistenceCommand as a singleton under the "app_persist" script command. It then
 * calls bindPersistence so that each subclass binds its own PersistentAppService implementation.
 */
package app.persistence;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

import persistence.AppPersistenceCommand;

/**
 * Configures persistent application services
 */
public abstract class PersistentAppModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("app_persist").to(AppPersistenceCommand.class).in(Singleton.class);
        bindPersistence();
    }

    protected abstract void bindPersistence();
}
