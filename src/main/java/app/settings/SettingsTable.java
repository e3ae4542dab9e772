/*
 * Names the settings table and its id, name and value columns, which the storage code uses in all
 * of its queries.
 */
package app.settings;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class SettingsTable {
    public static final String TABLE_NAME = "settings";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";

    private static final String[] COLUMN_NAMES = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_VALUE};

    private SettingsTable(){}

    @NotNull
    public static String[] getColumnNames() {
        return Arrays.copyOf(COLUMN_NAMES, COLUMN_NAMES.length);
    }
}
