package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.serial.SerialBuffer;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The server's device configuration (message 23) after the check-in: its settings are stored (the
 * device location, toggles), the agent announces the device config ready with them, and answers
 * the server; while the enrolment waits for the server's approval, nothing is stored, yet the
 * answer and the announcement still go.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigMessageTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's side of message 23: the configuration as a key-value text. */
    public static final class ServerConfigMsg extends CommMsg {
        private final String config;

        public ServerConfigMsg(KeyValueStore config) {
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
    public void theServersConfigurationIsStoredAndAnnounced() throws Exception {
        List<String> ready = new CopyOnWriteArrayList<>();
        List<String> locationChanges = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
                message -> ready.add(message.getExtras().getString("settings")));
        bus.subscribe("net.quaritor.mobicontrol.settings.DEVICE_LOCATION_CHANGED",
                message -> locationChanges.add(message.getDestination()));
        SettingsStorage settings = agent.get(SettingsStorage.class);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            // awaiting the server's approval: nothing is stored
            KeyValueStore pending = new KeyValueStore();
            pending.putString("DevLocation", "Lobby");
            pending.putString("IsPendingApproval", "1");
            server.send(new ServerConfigMsg(pending));
            server.receive(23, new ServerConfigMsg(null));
            ServerCheckInTest.await(() -> ready.size() == 1);
            assertTrue(settings.getValue(SettingsKey.of("Device", "DevLocation")).isNull());

            KeyValueStore config = new KeyValueStore();
            config.putString("DevLocation", "Toronto\\Floor 3");
            config.putString("Toggle", "alpha,,beta");
            server.send(new ServerConfigMsg(config));
            server.receive(23, new ServerConfigMsg(null));
            ServerCheckInTest.await(() -> ready.size() == 2);

            assertEquals("Toronto\\Floor 3", settings.getValue(SettingsKey.of("Device", "DevLocation")).asString().orNull());
            assertTrue(settings.getValue(SettingsKey.of("Toggle", "alpha")).asBoolean().or(false));
            assertTrue(settings.getValue(SettingsKey.of("Toggle", "beta")).asBoolean().or(false));
            assertTrue(ready.get(1).contains("Toronto"));
            assertEquals(1, locationChanges.size());
            assertFalse(settings.getValue(SettingsKey.of("EnrollmentApproval", "IsPendingApproval")).asBoolean().or(false));
            service.destroy();
        }
    }
}
