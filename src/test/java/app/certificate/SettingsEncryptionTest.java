package app.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.database.DatabaseHelper;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.sqlite.RowCursor;
import app.util2.Password;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The started program keeps its secret settings (Wi-Fi passwords, the reset token) encrypted with
 * the key that CryptoModule's key factory makes in the device key store: their rows hold only the
 * encrypted form, other settings stay plain, and everything reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEncryptionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void secretSettingsAreStoredEncryptedAndReadBack() {
        SettingsStorage storage = agent.get(SettingsStorage.class);
        SettingsKey wifiPassword = SettingsKey.of("Wifi", "PW0");
        SettingsKey otherWifiPassword = SettingsKey.of("Wifi", "PW1");
        SettingsKey resetToken = SettingsKey.of("RESET_TOKEN", "TOKEN");
        SettingsKey server = SettingsKey.of("Netsec", "Server");

        assertTrue(storage.setSecureValue(wifiPassword, Password.fromString("s3cr3t")));
        assertTrue(storage.setValue(otherWifiPassword, StorageValue.ofString("s3cr3t")));
        assertTrue(storage.setValue(resetToken, StorageValue.ofString("token-1")));
        assertTrue(storage.setValue(server, StorageValue.ofString("ds.example.test")));

        String stored = rawValue(wifiPassword);
        assertTrue(stored, stored.startsWith("%^;!@"));
        assertFalse(stored.contains("s3cr3t"));
        assertFalse(rawValue(resetToken).contains("token-1"));
        assertEquals("ds.example.test", rawValue(server));
        // Each setting has its own parameters: the same secret encrypts differently under another name.
        assertNotEquals(stored, rawValue(otherWifiPassword));

        assertEquals("s3cr3t", storage.getSecureValue(wifiPassword).asCharSequence().toString());
        assertEquals("s3cr3t", storage.getValue(otherWifiPassword).asString().get());
        assertEquals("token-1", storage.getValue(resetToken).asString().get());
    }

    private String rawValue(SettingsKey key) {
        try (RowCursor cursor = agent.get(DatabaseHelper.class).getReadableDatabase()
                .query("settings", new String[]{"value"}, "name = ?", new String[]{key.format()})) {
            assertTrue(cursor.moveToNext());
            return cursor.getString(0);
        }
    }
}
