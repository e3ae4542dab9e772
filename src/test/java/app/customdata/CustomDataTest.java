package app.customdata;

import static org.junit.Assert.assertEquals;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Custom data items that the server configures (a name and a URI in the CustomData settings
 * section) are read from INI, XML and JSON files on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDataTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static String write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void configuredItemsAreReadFromDeviceFiles() throws IOException {
        File dir = agent.application().getFilesDir();
        String ini = write(dir, "device.ini", "[Asset]\nTag=A-100\nOwner=IT\nPortal=https://portal.example/a?site=north&rack=7\n");
        String xml = write(dir, "device.xml", "<device><site name=\"North\"/></device>");
        String json = write(dir, "device.json", "{\"rack\": {\"slot\": 7}}");

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "tag"), StorageValue.of("INI://" + ini + "?SC=Asset&NM=Tag"));
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "site"), StorageValue.of("XML://" + xml + "?XP=/device/site/@name"));
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "slot"), StorageValue.of("JSON://" + json + "?JP=$.rack.slot"));
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "gone"), StorageValue.of("INI://" + dir + "/missing.ini?SC=Asset&NM=Tag"));

        List<CustomData> values = agent.get(CustomDataManager.class).getAll();
        Map<String, String> byName = new HashMap<>();
        for (CustomData value : values) {
            byName.put(value.getName(), value.getValue());
        }
        assertEquals("A-100", byName.get("tag"));
        assertEquals("North", byName.get("site"));
        assertEquals("7", byName.get("slot"));
        // a file that is not there gives no value for its item
        assertEquals(3, byName.size());

        assertEquals("IT", agent.get(CustomDataManager.class).getEntry("INI://" + ini + "?SC=Asset&NM=Owner", "owner").getValue());
        // a value holding '=' is read whole
        assertEquals("https://portal.example/a?site=north&rack=7", agent.get(CustomDataManager.class)
                .getEntry("INI://" + ini + "?SC=Asset&NM=Portal", "portal").getValue());

        // %MCCustomData:name% (MacroUtils.CUSTOM_DATA_MACRO) in scripts and settings reads the item now;
        // an item with no value stays as written
        assertEquals("tag A-100 in North, [%MCCustomData:gone%]", agent.get(app.macro.MacroExpander.class)
                .expand("tag %MCCustomData:tag% in %mccustomdata:SITE%, [%MCCustomData:gone%]"));
    }

    /** A JSON item may leave out its path (JP): it reads as empty, and the file's other items still read. */
    @Test
    public void aJsonItemWithoutPathReadsEmpty() throws IOException {
        String json = write(agent.application().getFilesDir(), "device.json", "{\"rack\": {\"slot\": 7}}");
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "slot"), StorageValue.of("JSON://" + json + "?JP=$.rack.slot"));
        settings.setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "rack"), StorageValue.of("JSON://" + json));

        Map<String, String> byName = new HashMap<>();
        for (CustomData value : agent.get(CustomDataManager.class).getAll()) {
            byName.put(value.getName(), value.getValue());
        }
        assertEquals("7", byName.get("slot"));
        assertEquals("", byName.get("rack"));
    }
}
