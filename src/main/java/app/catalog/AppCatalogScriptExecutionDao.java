/*
 * Stores and queries rows that link an app id and a script type to a reference id, all in one
 * database table. Reads run a query and walk the cursor through readExecutions, which turns each
 * row into an AfwAppCatalogScriptStatus via readExecution, then close the cursor. Writes map a
 * status to column values with toContentValues before inserting. Script types are stored as their
 * integer id and are matched as strings in selection arguments. All public methods except
 * deleteAll are synchronized on the instance.
 */
package app.catalog;

import app.sqlite.RowCursor;
import com.google.inject.Inject;
import app.database.DatabaseHelper;
import java.util.List;
import java.util.Map;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

/**
 * Provides database operations for app catalog script executions
 */
public final class AppCatalogScriptExecutionDao {

    public static final String TABLE_NAME = "app_catalog_script_executions";
    public static final String APP_ID_COLUMN = "app_id";
    public static final String SCRIPT_TYPE_COLUMN = "script_type";
    public static final String REFERENCE_ID_COLUMN = "reference_id";

    private final DatabaseHelper databaseHelper;

    @Inject
    public AppCatalogScriptExecutionDao(final DatabaseHelper databaseHelper) {
        Intrinsics.checkNotNullParameter(databaseHelper, "databaseHelper");
        this.databaseHelper = databaseHelper;
    }

    /**
     * Column positions are looked up by name for each row. A null app id or reference id fails the
     * not-null check with an exception. The script type is resolved from its stored integer id.
     */
    private AfwAppCatalogScriptStatus readExecution(RowCursor cursor) {
        String appId = cursor.getString(cursor.getColumnIndex(APP_ID_COLUMN));
        Intrinsics.checkNotNullExpressionValue(appId, "getString(...)");
        ScriptType scriptType = ScriptType.Companion.fromId(cursor.getInt(cursor.getColumnIndex(SCRIPT_TYPE_COLUMN)));
        String referenceId = cursor.getString(cursor.getColumnIndex(REFERENCE_ID_COLUMN));
        Intrinsics.checkNotNullExpressionValue(referenceId, "getString(...)");
        return new AfwAppCatalogScriptStatus(appId, scriptType, referenceId);
    }


    /**
     * Keys are column names. The script type is written as its integer id so that findExecution
     * and deleteByAppIdAndType can match it.
     */
    private Map<String, Object> toContentValues(AfwAppCatalogScriptStatus scriptStatusDescriptor) {
        return MapsKt.mapOf(TuplesKt.to(APP_ID_COLUMN, scriptStatusDescriptor.getAppId()), TuplesKt.to(SCRIPT_TYPE_COLUMN, scriptStatusDescriptor.getScriptType().getId()), TuplesKt.to(REFERENCE_ID_COLUMN, scriptStatusDescriptor.getReferenceId()));
    }

    /**
     * A null cursor yields an empty list. Otherwise generateSequence keeps calling nonEmptyCursor
     * until it returns null, so each element is the same cursor advanced by one row, read into a
     * status object. The cursor is not closed here; the caller owns it.
     */
    private List<AfwAppCatalogScriptStatus> readExecutions(RowCursor cursor) {
        if (cursor == null) {
            return CollectionsKt.emptyList();
        } else {
            return SequencesKt.toList(SequencesKt.map(SequencesKt.generateSequence(() -> nonEmptyCursor(cursor)), (it) -> readExecution(cursor)));
        }
    }

    // Returns the cursor moved to its next row, or null when no rows are left
    private static RowCursor nonEmptyCursor(RowCursor cursor) {
        return cursor.moveToNext() ? cursor : null;
    }

    /**
     * Returns only the first matching row, or null when none matches. The finally block closes the
     * cursor even when reading a row throws.
     */
    private AfwAppCatalogScriptStatus findExecution(String appId, ScriptType type) {
        RowCursor cursor = databaseHelper.getDatabase().query(TABLE_NAME, null,
            APP_ID_COLUMN + " = ? AND " + SCRIPT_TYPE_COLUMN + " = ?",
            new String[]{appId, String.valueOf(type.getId())});
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return CollectionsKt.firstOrNull(this.readExecutions(cursor));
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes all data
     */
    public final void deleteAll() {
        databaseHelper.getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Deletes executions for appId
     *
     * @param appId appId value
     */
    public final synchronized void deleteByAppId(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        databaseHelper.getDatabase().delete(TABLE_NAME, APP_ID_COLUMN + " = ?", new String[]{appId});
    }

    /**
     * Deletes executions for appId and scriptType
     *
     * @param appId      appId value
     * @param scriptType scriptType value
     */
    public final synchronized void deleteByAppIdAndType(final String appId, final ScriptType scriptType) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(scriptType, "scriptType");
        // The type id is converted to a string because selection arguments are a string array.
        databaseHelper.getDatabase().delete(TABLE_NAME, APP_ID_COLUMN + " = ? AND " + SCRIPT_TYPE_COLUMN + " = ?",
            new String[]{appId, String.valueOf(scriptType.getId())});
    }

    /**
     * Checks if execution entry exists in the database
     *
     * @param appId      appId value
     * @param scriptType scriptType value
     * @return true if execution entry exists, otherwise false;
     */
    public final synchronized boolean hasExecution(String appId, ScriptType scriptType) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(scriptType, "scriptType");
        // Existence is decided by reading the first matching row, so duplicate rows for the same
        // app and type still give true.
        AfwAppCatalogScriptStatus execution = this.findExecution(appId, scriptType);
        return execution != null;
    }

    /**
     * Saves the script execution entry
     *
     * @param scriptStatusData script execution entry
     */
    public final synchronized void saveExecution(AfwAppCatalogScriptStatus scriptStatusData) {
        Intrinsics.checkNotNullParameter(scriptStatusData, "scriptStatusData");
        Map<String, Object> contentValues = this.toContentValues(scriptStatusData);
        // No existing row is checked for here. Saving the same app and type twice can leave two
        // rows, and findExecution only returns the first of them.
        databaseHelper.getDatabase().insert(TABLE_NAME, "", contentValues);
    }
}
