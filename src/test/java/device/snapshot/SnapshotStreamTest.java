package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.LinkedHashSet;
import java.util.Set;

import app.accounts.ConnectionSettingsImpl;
import app.customdata.CustomDataSource;
import app.serial.SerialBuffer;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;
import app.util2.VersionSelector;
import packager.PackageDescriptorDao;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device snapshot that the agent sends in chunks, built from the started program's snapshot
 * items: the first chunk after activation carries every item, later ones the items needed in every
 * chunk and those that changed; an item that fails is reported as not available.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotStreamTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String level = "40";

    @Test
    public void chunksCarryChangedItemsAndTheCounter() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "asset"), StorageValue.of("INI:///nowhere.ini?SC=A&NM=B"));
        Set<SnapshotItem> items = new LinkedHashSet<>(agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<SnapshotItem>>() { }, SnapshotItemSet.class)));
        assertTrue(items.stream().anyMatch(item -> "CustomData".equals(item.getName())));
        items.add(new SnapshotItem() {
            @Override public void add(KeyValueStore store) { store.putString("Battery", level); }
            @Override public String getName() { return "Battery"; }
            @Override public boolean isNeededForPartialSnapshot() { return false; }
        });
        items.add(new SnapshotItem() {
            @Override public void add(KeyValueStore store) throws SnapshotException { throw new SnapshotException("no sensor"); }
            @Override public String getName() { return "Sensor"; }
            @Override public boolean isNeededForPartialSnapshot() { return false; }
        });

        // a server of version 15 or later gets '=' in values escaped
        settings.setValue(SettingsKey.of("Device", "DSVer"), StorageValue.of("15.2"));
        VersionSelector escaping = new VersionSelector(agent.get(ConnectionSettingsImpl.class));
        GenericSnapshot stream = new InstalledPackagesCollector(items, agent.get(PackageDescriptorDao.class), escaping);
        stream.setActive(true);

        stream.update();
        String first = chunk(stream);
        assertTrue(first, first.startsWith("SnapshotID=0;"));
        assertTrue(first, first.contains("CustomData="));
        assertTrue(first, first.contains("Battery=\"40\";"));

        // unchanged items are left out, the ones needed in every chunk stay
        stream.update();
        String second = chunk(stream);
        assertTrue(second, second.startsWith("SnapshotID=1;"));
        assertTrue(second, second.contains("CustomData="));
        assertFalse(second, second.contains("Battery"));

        level = "a=b";
        stream.update();
        String third = chunk(stream);
        assertTrue(third, third.contains("Battery=\"a\\u003db\";"));

        // activation starts the count again and sends everything
        stream.setActive(true);
        stream.update();
        String again = chunk(stream);
        assertTrue(again, again.startsWith("SnapshotID=0;"));
        assertTrue(again, again.contains("Battery="));

        KeyValueStore all = stream.getItems();
        assertEquals("not_available", all.getString("Sensor"));
        assertEquals("a=b", all.getString("Battery"));
    }

    @Test
    public void featureListReportsTheSupportedFeatures() throws Exception {
        // the supported-features module of a plain device: device id change, payload type ids,
        // enrolment approval and device evaluation; the states module adds the state policy (10)
        KeyValueStore items = new KeyValueStore();
        agent.get(FeatureListSnapshotItem.class).add(items);
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("1", "3", "6", "7", "10")),
                new java.util.TreeSet<>(java.util.Arrays.asList(items.getString("FeatureList").split(","))));
    }

    private static String chunk(GenericSnapshot stream) throws Exception {
        SerialBuffer out = new SerialBuffer();
        stream.writeChunkTo(out);
        return new SerialBuffer(out.toByteArray()).readString();
    }
}
