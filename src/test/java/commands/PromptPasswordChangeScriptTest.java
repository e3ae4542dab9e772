package commands;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server's "promptpasswordchange" script command asks the user to change the device password:
 * the password policy pending action appears in the agent's list.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptPasswordChangeScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void promptPasswordChangeQueuesThePasswordAction() {
        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("promptpasswordchange"));
        ShadowLooper.idleMainLooper();

        List<PendingAction> actions = pending.getActionsByType2(PendingActionType.PASSWORD_POLICY);
        assertEquals(1, actions.size());
        assertEquals(agent.get(Context.class).getString(R.string.str_pending_password_policy), actions.get(0).getTitle());
    }
}
