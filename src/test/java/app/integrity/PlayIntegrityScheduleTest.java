package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.attestation.AttestationError;
import app.attestation5.AttestationManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import device.snapshot.SnapshotProvider;

import kotlinx.coroutines.Dispatchers;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.playintegrity.AndroidPlayIntegrityWorker;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Play Integrity attestation on a fully managed device: when the server's device configuration
 * (message 23) first says it supports Play Integrity, the agent drops the daily SafetyNet check and
 * schedules its periodic attestation work, as often as the DeviceFeature section's attestation
 * frequency says (1: hourly). When the work runs, the attestation's result (on this device, without Play
 * services, Play's error) is what the device's snapshot gives the server, and the run's time is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PlayIntegrityScheduleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's side of message 23: the configuration as a key-value text. */
    static final class ServerConfigMsg extends CommMsg {
        private final String config;

        ServerConfigMsg(KeyValueStore config) {
            super(23);
            this.config = config == null ? "" : config.serialize();
            setRequestFlag();
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.writeString(config);
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.readString();
            return true;
        }
    }

    @Test
    public void theServersSupportSchedulesTheAttestation() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature AttestationFrequency 1"));
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            KeyValueStore config = new KeyValueStore();
            config.putString("PlayIntegritySupported", "1");
            server.send(new ServerConfigMsg(config));
            server.receive(23, new ServerConfigMsg(null));
            ServerCheckInTest.await(() -> settings.getValue(AttestationManager.PLAY_INTEGRITY_KEY).asBoolean().or(false));
            service.destroy();
        }

        List<WorkInfo> work = WorkManager.getInstance(agent.application()).getWorkInfosForUniqueWork("play.integrity").get(5, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains(AndroidPlayIntegrityWorker.class.getName()));
        assertEquals(TimeUnit.HOURS.toMillis(1), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        // WorkManager runs the work (Robolectric runs no queued work): the device has no Play services, so the
        // attestation kept for the server is Play's error, and the run's time is kept for the next schedule.
        long before = System.currentTimeMillis();
        AndroidPlayIntegrityWorker worker = new AndroidPlayIntegrityWorker(agent.application(), new WorkerParameters(
                work.get(0).getId(), Data.EMPTY, work.get(0).getTags(), new WorkerParameters.RuntimeExtras(),
                0, 0, null, Dispatchers.getDefault(), null, null, null, null));
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(20, TimeUnit.SECONDS));
        AttestationState state = agent.get(AttestationState.class);
        assertTrue(state.getLastExecuted() >= before);
        assertEquals(0, state.getRetryCount());
        SnapshotProvider snapshot = agent.get(SnapshotProvider.class);
        snapshot.update();
        assertEquals("{\"Data\":\"" + AttestationError.ATTESTATION_ERROR_GOOGLE_PLAY_EXCEPTION.code + "\",\"Type\":\"InternalError\"}",
                snapshot.getSnapshot().get("PlayIntegrityAttestationResponse").toString());
    }
}
