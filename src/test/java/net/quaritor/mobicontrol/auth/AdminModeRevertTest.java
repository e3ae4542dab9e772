package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.RevertToUserModeWorker;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The passcode policy's revert timeout (Auth RevertTimeout, minutes): entering admin mode schedules
 * the job that puts the device back in user mode after that time; leaving admin mode cancels it; run, the
 * job puts the agent back in user mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminModeRevertTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private List<WorkInfo> reverts() throws Exception {
        return WorkManager.getInstance(agent.application())
                .getWorkInfosForUniqueWork(RevertToUserModeWorker.Companion.getJOB_NAME$core_release()).get(5, TimeUnit.SECONDS);
    }

    /** Waits (up to 20 s) until the revert job is in the given state. */
    private WorkInfo awaitRevert(WorkInfo.State state) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> reverts = reverts();
            if (reverts.size() == 1 && reverts.get(0).getState() == state) {
                return reverts.get(0);
            }
            Thread.sleep(50);
        }
        assertEquals(1, reverts().size());
        assertEquals(state, reverts().get(0).getState());
        return reverts().get(0);
    }

    @Test
    public void adminModeSchedulesItsReturnToUserMode() throws Exception {
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("Auth", "RevertTimeout"), StorageValue.of("10"));
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        WorkInfo revert = awaitRevert(WorkInfo.State.ENQUEUED);
        assertEquals(TimeUnit.MINUTES.toMillis(10), revert.getInitialDelayMillis());

        assertEquals(ScriptResult.OK, scripts.execute("_adminmode off"));
        awaitRevert(WorkInfo.State.CANCELLED);

        // admin mode again; ten minutes later WorkManager runs the job (Robolectric runs no queued work)
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        revert = awaitRevert(WorkInfo.State.ENQUEUED);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        assertTrue(adminMode.isAdminMode());
        Worker worker = new RevertToUserModeWorker(agent.application(), new WorkerParameters(
                revert.getId(), Data.EMPTY, revert.getTags(), new WorkerParameters.RuntimeExtras(),
                0, 0, null, null, null, null, null, null));
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        assertFalse(adminMode.isAdminMode());
    }
}
