/*
 * Implementations receive the database plus the old and new version numbers to upgrade between.
 */
package app.dbupgrade;

import app.sqlite.Database;

public interface Upgrader {

    void upgrade(Database database, int oldVersion, int newVersion);
}
