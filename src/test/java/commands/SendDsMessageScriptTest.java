package commands;

import static org.junit.Assert.assertEquals;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;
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
 * "senddsmessage ID MESSAGE ..." on a connected device: the pairs reach the server as an integrated
 * application snapshot notification (message 32); an odd number of arguments fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDsMessageScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theIdentifierMessagePairsReachTheServer() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // the id an enrolled device keeps; the message goes out under it
            agent.get(ConnectionSettings.class).setDeviceId("device-7");
            ScriptService scripts = agent.get(ScriptService.class);

            assertEquals(ScriptResult.FAILED, scripts.execute("senddsmessage ScanApp"));
            assertEquals(ScriptResult.OK, scripts.execute("senddsmessage ScanApp \"12 items\" Shift B"));
            NotifyMessage notify;
            do {
                notify = server.receive(32, new NotifyMessage(null, null, LogEventType.CUSTOM_MESSAGE));
            } while (notify.getType() != NotifyType.INTEGRATED_APPLICATION_SNAPSHOT);
            assertEquals("12 items", notify.getDestination().getString("ScanApp"));
            assertEquals("B", notify.getDestination().getString("Shift"));
            service.destroy();
        }
    }
}
