package wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.schedule.InstallStorage;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * __wake_schedule installs the device's periodic wake-up (start, end, period in seconds, hold),
 * keeps it across a restart of the agent, and cancels it when given no arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeScheduleScriptTest {
    private static final String SCHEDULE = "wakeup.WakeScheduleCommand.schedule";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theWakeUpIsScheduledKeptAndCancelled() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("__wake_schedule now never 60 8"));
        assertTrue(agent.get(InstallStorage.class).exists(SCHEDULE));

        // the stored schedule is installed again when the agent starts again
        agent.restart();
        InstallStorage restarted = agent.get(InstallStorage.class);
        for (int i = 0; i < 1000 && !restarted.exists(SCHEDULE); i++) {
            Thread.sleep(20);
        }
        assertTrue(restarted.exists(SCHEDULE));

        // a period that is no number fails; no arguments cancel the schedule
        scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.FAILED, scripts.execute("__wake_schedule now never often"));
        assertEquals(ScriptResult.OK, scripts.execute("__wake_schedule"));
        assertFalse(restarted.exists(SCHEDULE));
    }
}
