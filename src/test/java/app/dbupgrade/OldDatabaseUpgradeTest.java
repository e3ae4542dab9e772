package app.dbupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import certificate.CertificateUtils;
import geofence.GeoPoint;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An agent updated from database version 6: at the start every upgrade step from 6 on runs over the
 * old data. The settings kept as delimited text become typed values (the last location a point, the
 * kiosk's launchers and the saved Wi-Fi networks lists), the certificates' decimal serials take the
 * certificate store's form, and the app feedback of the old table becomes pending app states.
 */
@RunWith(RobolectricTestRunner.class)
public class OldDatabaseUpgradeTest {
    private static final SettingsKey LOCATION = SettingsKey.of("Geofencing-Agent", "LastGeolocation");
    private static final SettingsKey LAUNCHERS = SettingsKey.of("LockdownLocal", "Launchers");
    private static final SettingsKey SSIDS = SettingsKey.parse("WifiConfig.savedSSIDList");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theOldDataIsCarriedIntoTheCurrentForms() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(LOCATION, StorageValue.of("48.1, 11.5"));
        settings.setValue(LAUNCHERS, StorageValue.of("com.example.a;com.example.b"));
        settings.setValue(SSIDS, StorageValue.of("Lobby;Cafe"));
        String path = agent.application().getDatabasePath("settings").getPath();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues certificate = new ContentValues();
        certificate.put("alias", "vpn-client");
        certificate.put("issuer", "CN=Warehouse CA");
        certificate.put("serial", "255");
        old.insert("certificate_inventory", null, certificate);
        old.execSQL("CREATE TABLE appconfig_feedback (feedback TEXT)");
        ContentValues feedback = new ContentValues();
        feedback.put("feedback", "[{\"timestamp\":1700000000000,\"key\":\"sync\",\"severity\":2,\"message\":\"Sync failed\","
                + "\"data\":\"code 7\",\"packageName\":\"com.example.mail\"}]");
        old.insert("appconfig_feedback", null, feedback);
        old.setVersion(6);
        old.close();

        agent.restart();

        SettingsStorage upgraded = agent.get(SettingsStorage.class);
        GeoPoint location = upgraded.getValue(LOCATION).asObject(GeoPoint.class).orNull();
        assertEquals(48.1, location.getLatitude(), 0.0);
        assertEquals(11.5, location.getLongitude(), 0.0);
        assertArrayEquals(new String[] {"com.example.a", "com.example.b"},
                upgraded.getValue(LAUNCHERS).asObject(String[].class).orNull());
        assertArrayEquals(new String[] {"Lobby", "Cafe"}, upgraded.getValue(SSIDS).asObject(String[].class).orNull());

        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            try (Cursor serial = database.rawQuery("SELECT serial FROM certificate_inventory", null)) {
                serial.moveToFirst();
                assertEquals(CertificateUtils.serialToString(BigInteger.valueOf(255)), serial.getString(0));
            }
            try (Cursor states = database.rawQuery("SELECT package, key_key, message, data, severity, ts FROM pending_app_states", null)) {
                assertEquals(1, states.getCount());
                states.moveToFirst();
                assertEquals("com.example.mail", states.getString(0));
                assertEquals("sync", states.getString(1));
                assertEquals("Sync failed", states.getString(2));
                assertEquals("code 7", states.getString(3));
                assertEquals(2, states.getInt(4));
                assertEquals(1700000000000L, states.getLong(5));
            }
            try (Cursor table = database.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {"appconfig_feedback"})) {
                assertFalse(table.moveToFirst());
            }
        } finally {
            database.close();
        }
    }
}
