package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.attestation5.AttestationManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Play Integrity attestation on a fully managed device ends with the enrolment: once the server's
 * configuration has scheduled the periodic attestation, the server's "__agentwipe" unenrols the agent,
 * and the attestation step (app.featurecontrol.PlayIntegrityAttestationTask, on the post-wipe message)
 * cancels the attestation work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PlayIntegrityUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The state of the attestation's one unique work. */
    private WorkInfo.State attestationWork() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(agent.application())
                    .getWorkInfosForUniqueWork("play.integrity").get(5, TimeUnit.SECONDS);
            return work.size() == 1 ? work.get(0).getState() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unenrolmentCancelsTheAttestationWork() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature AttestationFrequency 1"));
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            KeyValueStore config = new KeyValueStore();
            config.putString("PlayIntegritySupported", "1");
            server.send(new PlayIntegrityScheduleTest.ServerConfigMsg(config));
            server.receive(23, new PlayIntegrityScheduleTest.ServerConfigMsg(null));
            ServerCheckInTest.await(() -> settings.getValue(AttestationManager.PLAY_INTEGRITY_KEY).asBoolean().or(false));
            service.destroy();
        }
        assertEquals(WorkInfo.State.ENQUEUED, attestationWork());

        // The server's "__agentwipe": the agent asks its control service to unenrol, which the service does.
        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        Intent unenrol = null;
        for (int i = 0; i < 1000 && unenrol == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(agent.application()).getNextStartedService();
            if (started != null && "UNENROLL_AGENT".equals(started.getStringExtra("params"))) {
                unenrol = started;
            } else if (started == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(unenrol);
        ServiceController<AndroidMobiControlService> service =
                Robolectric.buildService(AndroidMobiControlService.class, unenrol).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> attestationWork() == WorkInfo.State.CANCELLED);
        service.destroy();
    }
}
