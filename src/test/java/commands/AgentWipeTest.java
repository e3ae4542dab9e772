package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server unenrols the agent by script: the agent remembers that the administrator unenrolled
 * it and tells its control service to release the enrolment and ask for settings again.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerUnenrolsTheAgent() throws InterruptedException {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        assertFalse(settings.getValue(AgentWipeCommand.UNENROLLED_FLAG).asBoolean().or(false));
        List<String> control = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.service.Control", message -> {
            // the start posts its own control messages (LOAD_CONFIG) at any time: keep the wipe's
            if (List.of("UNENROLL_AGENT", "SETTINGS_REQUIRED").contains(message.getAction())) {
                control.add(message.getAction());
            }
        });

        // Arguments are ignored.
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__agentwipe now"));

        assertTrue(settings.getValue(AgentWipeCommand.UNENROLLED_FLAG).asBoolean().or(false));
        for (int i = 0; i < 400 && control.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("UNENROLL_AGENT", "SETTINGS_REQUIRED"), control);
    }
}
