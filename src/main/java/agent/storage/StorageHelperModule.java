/*
 * Guice module with id storage-helper for managed modes. It binds DatabaseHelper to a singleton
 * SqlDatabaseHelper and DatabaseUpgrader as a singleton. It also declares the map binder from
 * VersionPair to Upgrader, so the map can be injected even when no upgrade step has been added.
 */
package agent.storage;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.dbupgrade.DatabaseUpgrader;
import app.dbupgrade.Upgrader;
import app.dbupgrade.VersionPair;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.database.DatabaseHelper;
import app.database.SqlDatabaseHelper;

@ManagedModes
@ModuleId("storage-helper")
public class StorageHelperModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DatabaseHelper.class).to(SqlDatabaseHelper.class).in(Singleton.class);
        bind(DatabaseUpgrader.class).in(Singleton.class);
        // The upgrader's steps: DatabaseUpgradeModule adds them to this map.
        MapBinder.newMapBinder(binder(), VersionPair.class, Upgrader.class);
    }
}
