/*
 * Copies database rows from the migration content provider into the local database. Each table is
 * read through a content URI: the whole table through the table path, or a filtered subset through
 * the table_filter path with a selection. Every row is turned into a map from column name to
 * value. Rows of the settings table replace any local row with the same name, rows of
 * content_management get their system_path rewritten to this app's package, and rows of any other
 * table are inserted unchanged.
 */
package app.migration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.sqlite.RowCursor;

import app.database.DatabaseHelper;

public class DatabaseMigrator {
    private static final String LIKE_CLAUSE = " LIKE ? ";
    private static final String OR_SEPARATOR = " OR ";
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMigrator.class);
    /**
     * android_metadata is the locale table Android creates in each SQLite database; migrateTables
     * never copies it.
     */
    private static final Set<String> SKIPPED_TABLES = Sets.newHashSet("android_metadata");
    private final DatabaseHelper database;
    private final Context context;

    @Inject
    public DatabaseMigrator(DatabaseHelper database, Context context) {
        this.database = database;
        this.context = context;
    }

    private static Map<String, Object> cursorToMap(Cursor cursor) {
        Map<String, Object> values = new HashMap<>();
        copyRow(cursor, values);

        return values;
    }

    /**
     * Blob columns are copied as byte arrays. Every other type is read with getString, so integers
     * and floats arrive as their text form and SQL NULL arrives as null.
     */
    private static void copyRow(Cursor cursor, Map<String, Object> destination) {
        String[] columns = cursor.getColumnNames();
        for (int i = 0, n = columns.length; i < n; i++) {
            if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                destination.put(columns[i], cursor.getBlob(i));
            } else {
                destination.put(columns[i], cursor.getString(i));
            }
        }
    }

    /**
     * Builds one LIKE test per key, joined by OR. For size 2 the result is "name LIKE ?  OR name
     * LIKE ? ", and for size 0 it is empty.
     */
    private static String buildNameClause(int size) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append("name").append(LIKE_CLAUSE);
            if (i + 1 < size) {
                stringBuilder.append(OR_SEPARATOR);
            }
        }
        return stringBuilder.toString();
    }

    @SuppressLint("VisibleForTests")
    private void migrateRows(String tableName, Cursor cursor, String packagePath) {
        while (cursor.moveToNext()) {
            Map<String, Object> values = cursorToMap(cursor);
            LOGGER.debug("migrating table {}", tableName);
            // No transaction wraps this loop, so rows written before an exception stay written.
            if ("settings".equals(tableName)) {
                migrateSetting(cursor, values);
            } else if ("content_management".equals(tableName)) {
                migrateContentLibrary(tableName, values, packagePath);
            } else {
                database.getDatabase()
                        .insert(tableName, "", values);
            }
        }
    }

    private void migrateSetting(Cursor cursor, Map<String, Object> values) {
        // The provider's settings rows must have a name column, otherwise getColumnIndexOrThrow
        // throws IllegalArgumentException.
        String persistenceKey = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String[] nameParameter = {persistenceKey};
        boolean exists;
        // Existence is checked with a separate query that is closed before the write; the row is
        // then updated in place or inserted.
        try (RowCursor rowCursor = database.getDatabase().query("settings", null, "name = ?", nameParameter)) {
            exists = rowCursor.moveToNext();
        }
        if (exists) {
            LOGGER.debug("replacing existing settings table row with key = {}", persistenceKey);
            database.getDatabase().update("settings", values, "name = ?", nameParameter);
        } else {
            database.getDatabase().insert("settings", "", values);
        }
    }

    @SuppressLint("VisibleForTests")
    void migrateContentLibrary(String tableName, Map<String, Object> values, String packagePath) {
        Object systemPath = values.get("system_path");
        String packageName = systemPath == null ? null : String.valueOf(systemPath);
        LOGGER.debug("content values {} ", values);
        LOGGER.debug("correcting content library path {}, packageName {}", packageName, context.getPackageName());
        // replaceAll reads packagePath as a regular expression and replaces every match with this
        // app's package name; a null system_path is stored back as null.
        packageName = packageName == null ? null : packageName.replaceAll(packagePath, context.getPackageName());
        values.put("system_path", packageName);
        database.getDatabase().insert(tableName, "", values);
    }

    /**
     * The keys are the selection arguments, one for each LIKE placeholder from buildNameClause.
     * packagePath is null because the settings branch never reads it.
     */
    void migrateSettings(String[] persistentKeys) {
        String where = buildNameClause(persistentKeys.length);
        try (Cursor cursor = queryFilteredTable("settings", where, persistentKeys)) {
            if (cursor != null) {
                migrateRows("settings", cursor, null);
                LOGGER.debug("Migration of {} is complete", "settings");
            }
        }
    }

    void migrateTables(List<String> tableNames, String packagePath) {
        for (String table : tableNames) {
            if (SKIPPED_TABLES.contains(table)) {
                continue;
            }
            LOGGER.info("Migrating table {}", table);
            // A null cursor, which ContentResolver.query returns when no provider answers, skips
            // the table. try-with-resources accepts the null and closes only a real cursor.
            try (Cursor cursor = queryTable(table)) {
                if (cursor != null) {
                    migrateRows(table, cursor, packagePath);
                    LOGGER.debug("Migration of {} is complete", table);
                }
            }
        }
    }

    Cursor queryTable(String tableName) {
        Uri authority = new Uri.Builder()
                .scheme("content")
                .authority("net.quaritor.mobicontrol.migration")
                .appendPath("table")
                .appendPath(tableName)
                .build();
        return context.getContentResolver().query(authority, null, null, null, null);
    }

    Cursor queryFilteredTable(String tableName, String selection, String[] selectionArgs) {
        Uri authority = new Uri.Builder()
                .scheme("content")
                .authority("net.quaritor.mobicontrol.migration")
                .appendPath("table_filter")
                .appendPath(tableName)
                .build();
        return context.getContentResolver().query(authority, null, selection, selectionArgs, null);
    }
}
