package geofence;

import static org.junit.Assert.assertEquals;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import device.snapshot.SnapshotStream;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device snapshot tells the server which geofence rules the device holds ("GRV", also in the
 * partial snapshot): each rule the server's geofencing section lists under CurrentRules, with its
 * stored text less the "SEQ=" before it.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRulesSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A fresh snapshot's items, as the server asks for them. */
    private KeyValueStore snapshot() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        return snapshot.getItems();
    }

    @Test
    public void theSnapshotListsTheRulesTheDeviceHolds() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Geofencing", "CurrentRules"), StorageValue.of("R1,R2"));
        settings.setValue(SettingsKey.of("Geofencing", "R1"), StorageValue.of("SEQ=4"));
        settings.setValue(SettingsKey.of("Geofencing", "R2"), StorageValue.of("SEQ=9"));

        Set<String> rules = new HashSet<>(Arrays.asList(snapshot().getString("GRV").split("\\|")));
        assertEquals(new HashSet<>(Arrays.asList("R1:4", "R2:9")), rules);
    }
}
