/*
 * Probes one SQLite database by opening it for writing through DatabaseOpenHelper. It logs whether
 * the integrity check passed and whether the database opened read-only, and if it is read-only, it
 * deletes the "-journal" file beside it. Failures while opening are logged, not thrown, so callers
 * always continue.
 */
package app.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import app.util2.FileUtils2;

import database.DatabaseOpenHelper;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DatabaseChecker {
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseChecker.class);
    private static final String JOURNAL_SUFFIX = "-journal";

    private DatabaseChecker() {
    }

    static void checkDatabase(Context context, String dbName, int dbVersion) {
        boolean isReadOnly = false;
        boolean isDatabaseIntegrityOk = false;
        // Try-with-resources closes the helper before the journal is checked, so the file is not
        // held open while it is deleted.
        try (SQLiteOpenHelper dbHelper = new DatabaseOpenHelper(context, dbName, dbVersion)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            isDatabaseIntegrityOk = db.isDatabaseIntegrityOk();
            isReadOnly = db.isReadOnly();
        } catch (SQLiteReadOnlyDatabaseException e) {
            LOG.error("Database {} is in read only", dbName, e);
            isReadOnly = true;
        } catch (Exception e) {
            LOG.error("Failed {} to get the state", dbName, e);
        }
        LOG.debug("State of the {} db: isDatabaseIntegrityOk = {} isReadOnly = {}",
                dbName, isDatabaseIntegrityOk, isReadOnly);
        // the journal lies next to the database file
        File journalFile = new File(context.getDatabasePath(dbName).getParentFile(), dbName + JOURNAL_SUFFIX);
        // Both conditions are needed: a writable database keeps its journal, and a read-only one
        // without a journal is left alone.
        if (isReadOnly && journalFile.exists()) {
            LOG.warn("Deleting a hot journal.");
            FileUtils2.deleteRecursively(journalFile);
        }
    }
}
