package agent.storage;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.dbupgrade.DatabaseUpgrader;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.database.DatabaseHelper;
import app.database.SqlDatabaseHelper;

/**
 * Both bindings are singletons, so every injection shares one database helper and one upgrader.
 */
@ManagedModes
@ModuleId("storage-helper")
public class StorageHelperModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DatabaseHelper.class).to(SqlDatabaseHelper.class).in(Singleton.class);
        bind(DatabaseUpgrader.class).in(Singleton.class);
    }
}
