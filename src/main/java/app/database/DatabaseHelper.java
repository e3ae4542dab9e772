package app.database;

import app.sqlite.Database;
import app.sqlite.Queryable;

/**
 * Opens the agent's database (see {@link SqlDatabaseHelper}) and hands it to the stores that keep
 * their tables in it. Reads and writes may share one connection.
 */
public interface DatabaseHelper {

    /** Opens the database again after {@link #close()}. */
    void open();

    void close();

    Database getWritableDatabase();

    Database getReadableDatabase();

    default Database getDatabase() {
        return getWritableDatabase();
    }

    default Queryable getQueryable() {
        return getReadableDatabase();
    }
}
