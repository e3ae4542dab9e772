package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.accounts.ConnectionSettings;
import app.messagebus.Message2;
import app.messagebus.MessageBus;

import comm.messages.CommErrorMsg;
import comm.messages.SyncResult;

import eventlog.EventLogEntry;
import eventlog.EventLogger;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.auth.AuthPreferences;

/**
 * The server's result message (21) on a connected agent (ErrorMessageHandler): the result goes into
 * the event log and out on the bus, and the agent does what the result asks of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerResultMessageTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aServerAskingForSsoSwitchesTheSignInToItsAddress() throws Exception {
        List<Message2> results = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", results::add);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            CommErrorMsg result = new CommErrorMsg();
            result.setDestination(SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED.getError());
            result.getExtraData().put("SSO_URL", "https://sso.example/login");
            server.send(result);

            AuthPreferences auth = agent.get(AuthPreferences.class);
            ServerCheckInTest.await(() -> "https://sso.example/login".equals(auth.getSsoUrl()) && !results.isEmpty());
            assertEquals(Integer.valueOf(6), auth.getAuthType());
            assertFalse(auth.isLdapFallbackEnabled());
            assertEquals(SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED, SyncResult.fromMessageData(results.get(0).getExtras()));
            assertEquals("Server error: authentication required", results.get(0).getExtras().getString("error"));
            assertTrue(logged("Server error: authentication required"));
            // The agent stays connected to sign in.
            assertTrue(agent.get(communication.ConnectionController.class).isConnected());
            service.destroy();
        }
    }

    @Test
    public void anUnknownEnrolmentIdEndsTheEnrolmentAndTheConnection() throws Exception {
        List<String> enrolment = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED", message -> enrolment.add(message.getDestination()));

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            ConnectionSettings connection = agent.get(ConnectionSettings.class);
            connection.setInternalMode(true);
            CommErrorMsg result = new CommErrorMsg();
            result.setDestination(SyncResult.SYNC_ENROLLMENT_ID_NOT_FOUND.getError());
            server.send(result);

            ServerCheckInTest.await(() -> !enrolment.isEmpty());
            assertFalse(connection.isInternalMode());
            assertTrue(logged("Enrollment ID not found"));
            // The control service is asked to disconnect, and does.
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "DISCONNECT_SILENT")).startCommand(0, 2);
            communication.ConnectionController controller = agent.get(communication.ConnectionController.class);
            ServerCheckInTest.await(() -> !controller.isConnected());
            service.destroy();
        }
    }

    private boolean logged(String text) {
        for (EventLogEntry entry : agent.get(EventLogger.class).getAll()) {
            if (text.equals(entry.getText())) {
                return true;
            }
        }
        return false;
    }
}
