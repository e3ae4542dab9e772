/*
 * Registers MigrateCommand as a singleton under "__migrate" in the script command map.
 * ZebraMigrationModule extends this module and runs this configure first.
 */
package app.migration;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

/**
 * Module that binds the migration script command.
 */
public class MigrateCommandModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(MigrateCommand.COMMAND_NAME).to(MigrateCommand.class).in(Singleton.class);
    }
}
