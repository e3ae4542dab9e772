package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server's {@code enable_location} script command: with no argument it checks the location
 * settings and leaves the device's pending actions alone when there is nothing to prompt; with
 * {@code -r} it dismisses the "enable device location" prompt that a failed check put up; other
 * arguments fail.
 */
@RunWith(RobolectricTestRunner.class)
public class EnableLocationScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void enableLocationChecksAndDismissesThePrompt() {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);

        assertEquals(ScriptResult.OK, scripts.execute("enable_location"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION));

        LocationPolicyManager policy = agent.get(LocationPolicyManager.class);
        agent.get(LocationRequestVerifier.class).promptUser(policy.createRequest());
        assertTrue(pendingActions.hasActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION));

        assertEquals(ScriptResult.OK, scripts.execute("enable_location -R"));
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION));
        assertEquals(ScriptResult.FAILED, scripts.execute("enable_location -r now"));
    }
}
