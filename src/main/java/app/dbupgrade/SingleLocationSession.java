package app.dbupgrade;

import app.database.DatabaseHelper;
import app.sqlite.Database;

/**
 * A session bound to a single database. Opening and closing do nothing; both
 * getters return the given database.
 */
public class SingleLocationSession implements DatabaseHelper {

    private final Database location;

    /**
     * The caller keeps ownership; close() never closes this database.
     */
    SingleLocationSession(Database location) {
        this.location = location;
    }

    @Override
    public void open() {
        // no-op
    }

    @Override
    public void close() {
        // no-op
    }

    @Override
    public Database getWritableDatabase() {
        return location;
    }

    @Override
    public Database getReadableDatabase() {
        // Reads and writes share one instance.
        return getWritableDatabase();
    }
}
