/*
 * Upgrader whose upgrade call returns at once without touching the database.
 */
package app.dbupgrade;

import app.sqlite.Database;

public class NoOpUpgrader implements Upgrader {

    @Override
    public void upgrade(Database location, int oldVersion, int newVersion) {
        // no-op
    }
}
