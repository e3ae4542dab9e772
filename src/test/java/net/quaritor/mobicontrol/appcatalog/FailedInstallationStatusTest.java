package net.quaritor.mobicontrol.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.accounts.ConnectionSettings;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.appcontrol.FailedInstallationStatusHandler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Once the server's device configuration says it takes failed installation reports, an app whose
 * installation fails is reported to the server five minutes later (the scheduled worker).
 */
@RunWith(RobolectricTestRunner.class)
public class FailedInstallationStatusTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's side of message 23: the configuration as a key-value text. */
    private static final class ServerConfigMsg extends CommMsg {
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
    public void aFailedInstallationIsReportedFiveMinutesLater() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            KeyValueStore config = new KeyValueStore();
            config.putString("FailedInstallationStatusSupported", "1");
            server.send(new ServerConfigMsg(config));
            server.receive(23, new ServerConfigMsg(null));
            ServerCheckInTest.await(() -> settings.read(FailedInstallationStatusHandler.Companion
                    .getFailedInstallationStatusSupported()).toOptional().or(false));

            // the installer announces the failed installation as it does on the device
            MessageBundle failed = new MessageBundle();
            failed.putString("package_name", "com.example.broken");
            agent.get(MessageBus.class).dispatchMessage(new Message2("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", null, failed));
            List<WorkInfo> work = WorkManager.getInstance(agent.application())
                    .getWorkInfosForUniqueWork("FailInstallationStatus").get(5, TimeUnit.SECONDS);
            assertEquals(1, work.size());
            assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
            assertEquals(TimeUnit.MINUTES.toMillis(5), work.get(0).getInitialDelayMillis());
            assertTrue(work.get(0).getTags().contains(AndroidFailedInstallationStatusWorker.class.getName()));

            // five minutes later WorkManager runs the worker (Robolectric runs no queued work)
            Worker worker = new AndroidFailedInstallationStatusWorker(agent.application(), new WorkerParameters(
                    work.get(0).getId(), Data.EMPTY, work.get(0).getTags(), new WorkerParameters.RuntimeExtras(),
                    0, 0, null, null, null, null, null, null));
            assertEquals(ListenableWorker.Result.success(), worker.doWork());
            NotifyMessage message;
            do {
                message = server.receive(32, new NotifyMessage("", new KeyValueStore(), NotifyType.EVENT_LOG));
            } while (message.getType() != NotifyType.FAILED_APP_INSTALLATION_STATUS);
            assertEquals("com.example.broken", message.getDestination().getString("FailedInstallationApps"));
            service.destroy();
        }
    }
}
