package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import agent.storage.BackupPath;
import agent.storage.DataFileName;

import app.dbupgrade.DatabaseUpgrader;
import app.sqlite.Database;
import app.sqlite.SqliteDatabase;

import database.DatabaseOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's database file, named by {@link DataFileName} and opened at the {@link BackupPath}
 * version: a new file gets the schema from {@link DatabaseUpgrader#onCreate}, an older one is
 * brought up by {@link DatabaseUpgrader#onUpgrade}. Reads and writes share one connection, which
 * stays open until {@link #close()}.
 */
public class SqlDatabaseHelper implements DatabaseHelper {

    private static final Logger LOG = LoggerFactory.getLogger(SqlDatabaseHelper.class);

    private final DatabaseOpenHelper openHelper;
    private SQLiteDatabase connection;
    private Database database;

    @Inject
    public SqlDatabaseHelper(Context context, @DataFileName String name, @BackupPath Integer version,
            DatabaseUpgrader upgrader) {
        openHelper = new DatabaseOpenHelper(context, name, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                upgrader.onCreate(wrap(db), version);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgrader.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private static Database wrap(SQLiteDatabase db) {
        return new SqliteDatabase(db, () -> LOG.warn("Database operation failed"));
    }

    @Override
    public synchronized void open() {
        getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        openHelper.close();
        connection = null;
        database = null;
    }

    @Override
    public synchronized Database getWritableDatabase() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != connection) {
            connection = db;
            database = wrap(db);
        }
        return database;
    }

    @Override
    public Database getReadableDatabase() {
        return getWritableDatabase();
    }
}
