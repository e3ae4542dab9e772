package enrollment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.accounts.ConnectionSettings2;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.util2.KeyValueStore;
import comm.messages.CommErrorMsg;
import comm.messages.SyncResult;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.handlers.DeviceConfigMessageTest.ServerConfigMsg;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;
import strings.StringRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The server asks the connected agent to sign in and refuses the sign-in (result messages 21, "auth
 * required", then "auth failed"): the agent (AuthMessageReceiver) asks its user to sign in with one
 * pending action, shows why, and stops reconnecting by itself; once the server sends the device
 * configuration (it accepts the device), the pending action goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSignInRefusedTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRefusedSignInIsAskedOfTheUserUntilTheServerAcceptsTheDevice() throws Exception {
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // First a sign-in is asked for, then the one given is refused: the second request replaces the first.
            CommErrorMsg required = new CommErrorMsg();
            required.setDestination(SyncResult.SYNC_RESULT_AUTH_REQUIRED.getError());
            server.send(required);
            CommErrorMsg refused = new CommErrorMsg();
            refused.setDestination(SyncResult.SYNC_RESULT_AUTH_FAIL.getError());
            server.send(refused);

            ServerCheckInTest.await(() -> pendingActions.hasActionsOfType(PendingActionType.DS_AUTH)
                    && SyncResult.SYNC_RESULT_AUTH_FAIL.getMessage(agent.get(StringRetriever.class))
                            .equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, pendingActions.getActionsByType2(PendingActionType.DS_AUTH).size());
            assertTrue(agent.get(ConnectionSettings2.class).isReconnectDisabled());

            server.send(new ServerConfigMsg(new KeyValueStore()));
            server.receive(23, new ServerConfigMsg(null));
            ServerCheckInTest.await(() -> !pendingActions.hasActionsOfType(PendingActionType.DS_AUTH));
            service.destroy();
        }
    }
}
