package net.quaritor.mobicontrol.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.Map;
import java.util.Set;

import device.snapshot.SnapshotItemSet;
import app.util2.KeyValueStore;
import device.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.shield.activation.LicenseState;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The antivirus licence as the started program reports it in the device snapshot: the snapshot
 * items of JavaShieldModule write the stored licence state, and leave it out while none is stored
 * (a stored 0 is no state). The module also binds the services' base addresses that the server
 * connection's settings take.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusLicenseSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSnapshotCarriesTheStoredLicenceState() throws Exception {
        Map<String, String> services = agent.injector().getInstance(Key.get(
                new TypeLiteral<Map<String, String>>() { }, Names.named("mobicontrolservices")));
        assertTrue(services.containsKey("PRODUCTION_URL"));

        Set<SnapshotItem> items = agent.injector().getInstance(Key.get(
                new TypeLiteral<Set<SnapshotItem>>() { }, SnapshotItemSet.class));
        SnapshotItem licenceItem = null;
        for (SnapshotItem item : items) {
            if ("AntivirusLicenseState".equals(item.getName())) {
                licenceItem = item;
            }
        }
        AntivirusLicenseStorage storage = agent.get(AntivirusLicenseStorage.class);

        KeyValueStore none = new KeyValueStore();
        licenceItem.add(none);
        assertFalse(none.containsKey("AntivirusLicenseState"));

        storage.setLicenseState(LicenseState.of(3).get());
        KeyValueStore stored = new KeyValueStore();
        licenceItem.add(stored);
        assertEquals(3, stored.getInt("AntivirusLicenseState", -1));

        assertFalse(LicenseState.of(0).isPresent());
        storage.clean();
        KeyValueStore cleaned = new KeyValueStore();
        licenceItem.add(cleaned);
        assertFalse(cleaned.containsKey("AntivirusLicenseState"));
    }
}
