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
 * apply states with a script state (the States section's TYPE 3): the state's JavaScript file is
 * run and its answer sets the status: true is active, false inactive, and a script that gives no
 * true or false fails the evaluation.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptStatesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aScriptStateFollowsItsScriptsAnswer() throws Exception {
        File script = new File(agent.application().getFilesDir(), "state.js");
        write(script, "1 + 1 == 2;");
        KeyValueStore state = new KeyValueStore();
        state.putString("ID", "script-state");
        state.putString("TYPE", "3");
        state.putString("I", "3600");
        state.putString("SCRIPT", script.getAbsolutePath());
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("States", "State1"), StorageValue.of(state.serialize()));

        List<String> announced = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.STATES_UPDATED_STATUS",
                message -> announced.add(message.getAction()));
        ScriptService scripts = agent.get(ScriptService.class);
        StatesStatusStorage statuses = agent.get(StatesStatusStorage.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply states"));
        assertEquals(StateStatus.ACTIVE, statuses.getStatus("script-state"));

        write(script, "1 + 1 == 3;");
        assertEquals(ScriptResult.OK, scripts.execute("apply states"));
        assertEquals(StateStatus.INACTIVE, statuses.getStatus("script-state"));

        // an answer that is no true or false
        write(script, "'yes';");
        assertEquals(ScriptResult.OK, scripts.execute("apply states"));
        assertEquals(StateStatus.EVALUATION_FAILED, statuses.getStatus("script-state"));

        assertEquals(Arrays.asList("ACTIVE", "INACTIVE", "EVALUATION_FAILED"), announced);
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
