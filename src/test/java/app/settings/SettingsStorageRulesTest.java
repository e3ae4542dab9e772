package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import agent.storage.BaseSettingsModule;

import app.database.SqlDatabaseHelper;
import app.dbupgrade.DatabaseUpgrader;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings database as the storage module binds it: the "settings" file at the default
 * version, its schema from the create script in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SqlDatabaseHelper database = openDatabase();

    private SqlDatabaseHelper openDatabase() {
        return new SqlDatabaseHelper(context, BaseSettingsModule.SETTINGS_NAME, BaseSettingsModule.DEFAULT_VERSION,
                new DatabaseUpgrader(Collections.emptyMap(), BaseSettingsModule.SETTINGS_NAME, context));
    }

    private SettingsStorage storage() {
        // No key here is one of the encrypted ones, so no encryptor is needed.
        return new SecureSettingsStorage(database, null);
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    @Test
    public void unsetValuesReadAsTheCallersDefaultsAndSetValuesReadBack() {
        SettingsStorage storage = storage();
        SettingsKey flag = SettingsKey.forSectionAndKey("Feature", "Enabled");
        assertTrue(storage.getValue(flag).isNull());
        assertTrue(storage.getValue(flag).asBoolean().or(true));
        assertEquals(5, (int) storage.get(SettingsKey.of("Feature", "Count")).asInteger().or(5));

        assertTrue(storage.setValue(flag, StorageValue.of(false)));
        assertTrue(storage.put(SettingsKey.of("Feature", "Count"), StorageValue.of(12)));
        assertTrue(storage.setValue(SettingsKey.of("Feature", "Name"), StorageValue.of("first")));
        assertTrue(storage.setValue(SettingsKey.of("Feature", "Name"), StorageValue.of("second")));
        // A null value is no delete: the stored one stays.
        assertFalse(storage.setValue(SettingsKey.of("Feature", "Name"), StorageValue.nullValue()));

        assertFalse(storage.getValue(flag).asBoolean().or(true));
        assertEquals(12, (int) storage.getValue(SettingsKey.of("Feature", "Count")).asInteger().or(0));
        assertEquals("second", storage.getValue(SettingsKey.of("Feature", "Name")).asString().orNull());

        storage.deleteValue(flag);
        assertTrue(storage.getValue(flag).isNull());
    }

    @Test
    public void valuesAreKeptAcrossARestart() {
        storage().setValue(SettingsKey.of("Info", "DeviceName"), StorageValue.of("Warehouse 7"));
        database.close();

        database = openDatabase();
        assertEquals("Warehouse 7", storage().getValue(SettingsKey.of("Info", "DeviceName")).asString().orNull());
    }

    @Test
    public void sectionsHoldOnlyTheirOwnKeys() {
        SettingsStorage storage = storage();
        storage.setValue(SettingsKey.of("Wifi", "SSID"), StorageValue.of("office"));
        storage.setValue(SettingsKey.of("Wifi", "Hidden"), StorageValue.of(true));
        storage.setValue(SettingsKey.of("Wifi2", "SSID"), StorageValue.of("guest"));
        storage.setValue(SettingsKey.of("Wi_i", "SSID"), StorageValue.of("lab"));

        SettingsSection wifi = storage.getSection("Wifi");
        assertEquals(2, wifi.size());
        assertEquals("office", wifi.getEntry("SSID").asString().orNull());
        assertEquals(2, storage.getSectionsByPrefix("Wifi").size());

        // '_' is no wildcard: deleting "Wi_i" leaves "Wifi".
        storage.deleteSection("Wi_i");
        assertEquals("office", storage.getValue(SettingsKey.of("Wifi", "SSID")).asString().orNull());
        storage.deleteSection("Wifi");
        assertTrue(storage.getValue(SettingsKey.of("Wifi", "SSID")).isNull());
        assertEquals("guest", storage.getValue(SettingsKey.of("Wifi2", "SSID")).asString().orNull());
        assertEquals(1, storage.getAllSections().size());
    }
}
