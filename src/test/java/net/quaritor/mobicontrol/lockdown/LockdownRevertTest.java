package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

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
 * The kiosk section's revert timeout (minutes): when the kiosk is turned off, the agent schedules
 * the job that turns it back on after that time; turning the kiosk on cancels it; run, the job turns
 * the kiosk back on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockdownRevertTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), "true", result.getDescription());
    }

    private List<WorkInfo> reverts() throws Exception {
        return WorkManager.getInstance(agent.application())
                .getWorkInfosForUniqueWork(RevertToLockdownModeWorker.Companion.getJobTag()).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void turningTheKioskOffSchedulesItsReturn() throws Exception {
        agent.enableAdmin();

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk RevertTimeout 15"));
        js("mobicontrol.lockdown.enable()");
        agent.awaitPipeline();
        assertEquals(0, reverts().size());

        js("mobicontrol.lockdown.disable()");
        agent.awaitPipeline();
        List<WorkInfo> reverts = reverts();
        assertEquals(1, reverts.size());
        assertEquals(WorkInfo.State.ENQUEUED, reverts.get(0).getState());
        assertEquals(TimeUnit.MINUTES.toMillis(15), reverts.get(0).getInitialDelayMillis());

        js("mobicontrol.lockdown.enable()");
        agent.awaitPipeline();
        assertEquals(WorkInfo.State.CANCELLED, reverts().get(0).getState());

        // off again; when its time has come WorkManager runs the job (Robolectric runs no queued work)
        js("mobicontrol.lockdown.disable()");
        agent.awaitPipeline();
        js("!mobicontrol.lockdown.isEnabled");
        WorkInfo revert = reverts().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, revert.getState());
        RevertToLockdownModeWorker worker = new RevertToLockdownModeWorker(agent.application(), new WorkerParameters(
                revert.getId(), Data.EMPTY, revert.getTags(), new WorkerParameters.RuntimeExtras(),
                0, 0, null, null, null, null, null, null));
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        agent.awaitPipeline();
        js("mobicontrol.lockdown.isEnabled");
    }
}
