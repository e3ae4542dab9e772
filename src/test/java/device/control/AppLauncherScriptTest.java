package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * start_app_launcher enable N UNIT keeps one periodic launch of the agent (at least 15 minutes
 * apart); disable cancels it; any other toggle fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theLaunchIsScheduledAndCancelled() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        WorkManager work = WorkManager.getInstance(agent.application());

        assertEquals(ScriptResult.OK, scripts.execute("start_app_launcher \" ENABLE \" 5 minutes"));
        List<WorkInfo> launches = work.getWorkInfosForUniqueWork("AppLauncher").get(5, TimeUnit.SECONDS);
        assertEquals(1, launches.size());
        assertEquals(WorkInfo.State.ENQUEUED, launches.get(0).getState());
        assertEquals(TimeUnit.MINUTES.toMillis(15), launches.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        assertEquals(ScriptResult.FAILED, scripts.execute("start_app_launcher sometimes"));
        assertEquals(ScriptResult.OK, scripts.execute("start_app_launcher disable"));
        launches = work.getWorkInfosForUniqueWork("AppLauncher").get(5, TimeUnit.SECONDS);
        assertTrue(launches.isEmpty() || launches.get(0).getState() == WorkInfo.State.CANCELLED);
    }
}
