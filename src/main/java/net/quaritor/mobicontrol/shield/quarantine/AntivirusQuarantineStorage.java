/*
 * Stores quarantined apps and files in two database tables, quarantined_app and quarantined_file,
 * through the injected DatabaseHelper. The insert methods flatten an item and its ThreatInfo into
 * a map of column name to value. The query methods read the rows back through a RowCursor and
 * rebuild items with the private converters and factories. Both tables share the hash, quarantine
 * location, threat name and threat type id columns, which lets the deletes by quarantine location
 * target either table. Every query closes its cursor with try-with-resources before the built list
 * is returned.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import app.sqlite.RowCursor;

import com.google.inject.Inject;

import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

public class AntivirusQuarantineStorage {

    /**
     * AntivirusQuarantinedApplication.getTableName returns this constant, so deleteQuarantinedItem
     * removes app rows from this table.
     */
    public static final String TABLE_NAME_QUARANTINED_APP = "quarantined_app";

    /**
     * AntivirusQuarantinedFile.getTableName returns this constant, so deleteQuarantinedItem
     * removes file rows from this table.
     */
    public static final String TABLE_NAME_QUARANTINED_FILE = "quarantined_file";

    /**
     * Column names used by both the inserts and the cursor reads, so a renamed column must change
     * here only. Package and application name appear only in app rows, and original path only in
     * file rows.
     */
    public static final String FIELD_APPLICATION_NAME = "application_name";
    public static final String FIELD_HASH = "hash";
    public static final String FIELD_ORIGINAL_PATH = "original_path";
    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_QUARANTINE_LOCN = "quarantine_location";
    public static final String FIELD_THREAT_NAME = "threat_name";
    public static final String FIELD_THREAT_TYPE_ID = "threat_type_id";

    /**
     * The database is fetched from this helper on every operation rather than being kept in a
     * field.
     */
    private final DatabaseHelper databaseHelper;

    @Inject
    public AntivirusQuarantineStorage(final DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Empties both tables with deletes that have no selection or arguments, so every stored app
     * and file row is removed.
     */
    public void clear() {

        databaseHelper.getDatabase().delete(TABLE_NAME_QUARANTINED_APP, null, null);
        databaseHelper.getDatabase().delete(TABLE_NAME_QUARANTINED_FILE, null, null);
    }

    /**
     * Removes app rows whose package name equals the argument, bound as a parameter. File rows are
     * never touched.
     */
    public void deleteQuarantinedApp(final String applicationPackage) {
        databaseHelper.getDatabase().delete(TABLE_NAME_QUARANTINED_APP, FIELD_PACKAGE_NAME + "=?",
            new String[] {applicationPackage});
    }

    /**
     * Deletes by quarantine location from both tables, so the caller does not need to know the
     * item's kind. A location stored in neither table changes nothing.
     */
    public void deleteQuarantinedAppOrFile(final String quarantinedLocation) {
        databaseHelper.getDatabase().delete(TABLE_NAME_QUARANTINED_FILE, FIELD_QUARANTINE_LOCN + "=?",
            new String[] {quarantinedLocation});
        databaseHelper.getDatabase().delete(TABLE_NAME_QUARANTINED_APP, FIELD_QUARANTINE_LOCN + "=?",
            new String[] {quarantinedLocation});
    }

    /**
     * The item picks its own table: an app maps to quarantined_app and a file maps to
     * quarantined_file, and either is matched on its quarantine location.
     */
    public void deleteQuarantinedItem(final AntivirusQuarantinedItem quarantinedItem) {

        databaseHelper.getDatabase().delete(quarantinedItem.getTableName(), FIELD_QUARANTINE_LOCN + "=?",
            new String[] {quarantinedItem.getQuarantinedLocation()});
    }

    /**
     * Matches on package name and returns the first converted row, or null when no row matches. If
     * several rows share a package, only the first one the cursor yields is returned.
     */
    public AntivirusQuarantinedApplication getQuarantinedApplication(final String applicationPackage) {
        List<AntivirusQuarantinedApplication> returnList;
        try (RowCursor rowCursor = databaseHelper.getDatabase().query(TABLE_NAME_QUARANTINED_APP, null,
            FIELD_PACKAGE_NAME + "=?", new String[] {applicationPackage})) {
            returnList = convertCursorToQuarantineApps(rowCursor);
        }
        return !returnList.isEmpty() ? returnList.get(0) : null;
    }

    /**
     * Returns every app row, or an empty list when the table is empty.
     */
    public List<AntivirusQuarantinedApplication> getQuarantinedApps() {
        try (RowCursor rowCursor = databaseHelper.getDatabase().query(TABLE_NAME_QUARANTINED_APP, null, null, null)) {
            return convertCursorToQuarantineApps(rowCursor);
        }

    }

    /**
     * Looks the file up by its original path, not by its quarantine location, and returns null
     * when nothing matches.
     */
    public AntivirusQuarantinedFile getQuarantinedFile(final String originalFilePath) {
        List<AntivirusQuarantinedFile> returnList;

        try (RowCursor rowCursor = databaseHelper.getDatabase().query(TABLE_NAME_QUARANTINED_FILE, null,
            FIELD_ORIGINAL_PATH + "=?", new String[] {originalFilePath})) {
            returnList = convertCursorToQuarantineFiles(rowCursor);
        }
        return !returnList.isEmpty() ? returnList.get(0) : null;
    }

    public List<AntivirusQuarantinedFile> getQuarantinedFiles() {
        try (RowCursor rowCursor = databaseHelper.getDatabase().query(TABLE_NAME_QUARANTINED_FILE, null, null, null)) {
            return convertCursorToQuarantineFiles(rowCursor);
        }

    }

    /**
     * Concatenates the app locations first and then the file locations. Duplicates are kept, and
     * the result is empty when both tables are empty.
     */
    public List<String> getQuarantinedLocations() {
        final List<String> quarantinedLocations = new ArrayList<>();
        quarantinedLocations.addAll(getQuarantinedLocations(TABLE_NAME_QUARANTINED_APP));
        quarantinedLocations.addAll(getQuarantinedLocations(TABLE_NAME_QUARANTINED_FILE));
        return quarantinedLocations;
    }

    /**
     * Builds an app row: the display name goes into the application_name column, the threat fields
     * are taken from the item's ThreatInfo, and no original_path is written.
     */
    public void insertQuarantinedApp(final AntivirusQuarantinedApplication quarantinedApplication) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(FIELD_HASH, quarantinedApplication.getHash());
        objectMap.put(FIELD_QUARANTINE_LOCN, quarantinedApplication.getQuarantinedLocation());
        objectMap.put(FIELD_PACKAGE_NAME, quarantinedApplication.getPackageName());
        objectMap.put(FIELD_APPLICATION_NAME, quarantinedApplication.getPackageDisplayName());
        objectMap.put(FIELD_THREAT_NAME, quarantinedApplication.getThreatInfo().getThreatName());
        objectMap.put(FIELD_THREAT_TYPE_ID, quarantinedApplication.getThreatInfo().getThreatTypeId());
        databaseHelper.getDatabase().insert(TABLE_NAME_QUARANTINED_APP, null, objectMap);
    }

    /**
     * Builds a file row with original_path in place of the package and application name columns
     * used by app rows.
     */
    public void insertQuarantinedFile(final AntivirusQuarantinedFile quarantinedFile) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(FIELD_HASH, quarantinedFile.getHash());
        objectMap.put(FIELD_QUARANTINE_LOCN, quarantinedFile.getQuarantinedLocation());
        objectMap.put(FIELD_ORIGINAL_PATH, quarantinedFile.getOriginalFilePath());
        objectMap.put(FIELD_THREAT_NAME, quarantinedFile.getThreatInfo().getThreatName());
        objectMap.put(FIELD_THREAT_TYPE_ID, quarantinedFile.getThreatInfo().getThreatTypeId());

        databaseHelper.getDatabase().insert(TABLE_NAME_QUARANTINED_FILE, null, objectMap);

    }

    /**
     * Walks the cursor from its first row. moveToFirst fails on an empty result, which gives an
     * empty list. Column indices are looked up by name on each row, so the column order in the
     * query does not matter.
     */
    private static List<AntivirusQuarantinedApplication> convertCursorToQuarantineApps(final RowCursor cursor) {
        final List<AntivirusQuarantinedApplication> quarantinedList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                final String hash = cursor.getString(cursor.getColumnIndex(FIELD_HASH));
                final String quarantineLocn = cursor.getString(cursor.getColumnIndex(FIELD_QUARANTINE_LOCN));
                final String packageName = cursor.getString(cursor.getColumnIndex(FIELD_PACKAGE_NAME));
                final String appName = cursor.getString(cursor.getColumnIndex(FIELD_APPLICATION_NAME));
                final String threatName = cursor.getString(cursor.getColumnIndex(FIELD_THREAT_NAME));
                // The threat type id is the only column that is read as an int.
                final int threatTypeId = cursor.getInt(cursor.getColumnIndex(FIELD_THREAT_TYPE_ID));
                final AntivirusQuarantinedApplication quarantinedApp =
                    createAntivirusQuarantinedApp(
                        hash, packageName, appName, quarantineLocn, threatName, threatTypeId);

                quarantinedList.add(quarantinedApp);

            } while (cursor.moveToNext());
        }
        return quarantinedList;
    }

    /**
     * Uses the same loop as the app converter but hands the reading of each row to
     * createAntivirusQuarantinedFile.
     */
    private static List<AntivirusQuarantinedFile> convertCursorToQuarantineFiles(final RowCursor rowCursor) {
        List<AntivirusQuarantinedFile> quarantinedList = new ArrayList<>();
        if (rowCursor.moveToFirst()) {
            do {
                final AntivirusQuarantinedFile quarantinedFile =
                    createAntivirusQuarantinedFile(rowCursor);

                quarantinedList.add(quarantinedFile);

            } while (rowCursor.moveToNext());

        }
        return quarantinedList;
    }

    /**
     * The parameter order here (hash, package, name, location) differs from the constructor order
     * (package, name, hash, location), so the values are reordered in the return statement.
     */
    private static AntivirusQuarantinedApplication createAntivirusQuarantinedApp(
        final String hash,
        final String applicationPackage,
        final String applicationName,
        final String quarantineLocation,
        final String threatName,
        final int threatTypeId) {
        final ThreatInfo threatInfo =
            new ThreatInfo(threatName, threatTypeId);

        return new AntivirusQuarantinedApplication(applicationPackage,
            applicationName, hash, quarantineLocation, threatInfo);
    }

    /**
     * Reads only the row the cursor is on at the moment. The caller must already have moved the
     * cursor onto a valid row.
     */
    private static AntivirusQuarantinedFile createAntivirusQuarantinedFile(final RowCursor rowCursor) {

        final String hash = rowCursor.getString(rowCursor.getColumnIndex(FIELD_HASH));
        final String originalPath = rowCursor.getString(rowCursor.getColumnIndex(FIELD_ORIGINAL_PATH));
        final String quarantineLocn =
            rowCursor.getString(rowCursor.getColumnIndex(FIELD_QUARANTINE_LOCN));
        final String threatName = rowCursor.getString(rowCursor.getColumnIndex(FIELD_THREAT_NAME));
        final int threatTypeId = rowCursor.getInt(rowCursor.getColumnIndex(FIELD_THREAT_TYPE_ID));

        final ThreatInfo threatInfo = new ThreatInfo(threatName, threatTypeId);

        return new AntivirusQuarantinedFile(originalPath,
            hash, quarantineLocn, threatInfo);
    }

    /**
     * Asks for only the quarantine location column. The getColumnIndex lookup below still resolves
     * because that column is the one requested.
     */
    private List<String> getQuarantinedLocations(final String tableName) {
        final List<String> quarantinedLocations = new ArrayList<>();

        final String[] columnsToReturn = {FIELD_QUARANTINE_LOCN};

        try (RowCursor rowCursor = databaseHelper.getDatabase().query(tableName,
            columnsToReturn, null, null)) {
            if (rowCursor.moveToFirst()) {
                do {
                    quarantinedLocations.add(
                        rowCursor.getString(rowCursor.getColumnIndex(FIELD_QUARANTINE_LOCN)));
                } while (rowCursor.moveToNext());

            }

        }
        return quarantinedLocations;

    }

}
