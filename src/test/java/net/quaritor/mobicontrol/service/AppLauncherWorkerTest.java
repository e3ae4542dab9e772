package net.quaritor.mobicontrol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.script.ScriptResult;
import app.script.ScriptService;
import communication.ConnectionController;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's start_app_launcher keeps a periodic job; when WorkManager runs it on a device that is not
 * connected, the job asks the control service to check its settings and connect.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherWorkerTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theLaunchJobConnectsADisconnectedAgent() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("start_app_launcher enable 1 hours"));
        List<WorkInfo> launches = WorkManager.getInstance(agent.application())
                .getWorkInfosForUniqueWork("AppLauncher").get(5, TimeUnit.SECONDS);
        assertEquals(1, launches.size());
        assertTrue(agent.get(ConnectionController.class).isDisconnected());

        // The control service commands the start sent are passed over; then WorkManager runs the job
        // (Robolectric runs no queued work).
        while (shadowOf(agent.application()).getNextStartedService() != null) {
        }
        WorkInfo launch = launches.get(0);
        AndroidAppLauncherWorker worker = new AndroidAppLauncherWorker(agent.application(), new WorkerParameters(
                launch.getId(), Data.EMPTY, launch.getTags(), new WorkerParameters.RuntimeExtras(),
                0, 0, null, null, null, null, null, null));
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT");
    }
}
