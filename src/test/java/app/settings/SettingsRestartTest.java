package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.mobicontrol.start.AgentStart;

/**
 * The settings storage of the started program keeps its values when the program ends and starts
 * again. (Encrypted values need the device's AndroidKeyStore, which the Robolectric host lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRestartTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void settingsWrittenByTheProgramAreReadAfterItsRestart() {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        assertSame(settings, agent.get(SettingsStorage.class));
        SettingsKey deviceName = SettingsKey.of("Info", "DeviceName");
        SettingsKey siteName = SettingsKey.of("Info", "SiteName");
        assertTrue(settings.setValue(deviceName, StorageValue.of("Warehouse 7")));
        assertTrue(settings.setValue(SettingsKey.of("Info", "Enrolled"), StorageValue.of(true)));
        assertTrue(settings.setValue(siteName, StorageValue.of("North")));
        settings.deleteValue(siteName);

        agent.restart();

        SettingsStorage restarted = agent.get(SettingsStorage.class);
        assertNotSame(settings, restarted);
        assertEquals("Warehouse 7", restarted.getValue(deviceName).asString().orNull());
        assertTrue(restarted.getValue(SettingsKey.of("Info", "Enrolled")).asBoolean().or(false));
        assertTrue(restarted.getValue(siteName).isNull());
    }
}
