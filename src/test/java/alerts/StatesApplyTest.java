package alerts;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * apply states evaluates the device states the server configured (the States section): a custom
 * expression state over custom data is active while its condition holds, and each change of its
 * status is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class StatesApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aCustomDataStateFollowsItsCondition() throws Exception {
        File ini = new File(agent.application().getFilesDir(), "asset.ini");
        write(ini, "A-100");
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("States", "Tag"), StorageValue.of("INI://" + ini.getAbsolutePath() + "?SC=Asset&NM=Tag"));
        KeyValueStore condition = new KeyValueStore();
        condition.putString("ID1", "Tag");
        condition.putString("OPR1", "1");
        condition.putString("VAL1", "A-100");
        KeyValueStore state = new KeyValueStore();
        state.putString("ID", "asset-tagged");
        state.putString("TYPE", "4");
        state.putString("I", "60");
        state.putString("DEF", condition.serialize());
        settings.setValue(SettingsKey.of("States", "State1"), StorageValue.of(state.serialize()));

        List<String> announced = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.STATES_UPDATED_STATUS",
                message -> announced.add(message.getAction()));
        ScriptService scripts = agent.get(ScriptService.class);
        StatesStatusStorage statuses = agent.get(StatesStatusStorage.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply states"));
        assertEquals(StateStatus.ACTIVE, statuses.getStatus("asset-tagged"));
        assertEquals(Collections.singletonList("ACTIVE"), announced);

        // the value changes: the next apply finds the state inactive
        write(ini, "B-200");
        assertEquals(ScriptResult.OK, scripts.execute("apply states"));
        assertEquals(StateStatus.INACTIVE, statuses.getStatus("asset-tagged"));
        assertEquals(Arrays.asList("ACTIVE", "INACTIVE"), announced);

        // each apply starts the states afresh, so every state's status is announced again
        assertEquals(ScriptResult.OK, scripts.execute("apply states"));
        assertEquals(Arrays.asList("ACTIVE", "INACTIVE", "INACTIVE"), announced);
    }

    private static void write(File ini, String tag) throws Exception {
        try (FileWriter writer = new FileWriter(ini)) {
            writer.write("[Asset]\nTag=" + tag + "\n");
        }
    }
}
