package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.attestation5.AttestationManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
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
 * frequency says (1: hourly).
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
        assertTrue(work.get(0).getTags().contains(net.quaritor.mobicontrol.playintegrity.AndroidPlayIntegrityWorker.class.getName()));
        assertEquals(TimeUnit.HOURS.toMillis(1), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
    }
}
