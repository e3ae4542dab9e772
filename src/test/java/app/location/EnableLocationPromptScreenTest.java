package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.util2.BundleSerializer;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "enable device location" prompt as its user meets it: the location check's pending action,
 * carrying the agent's location request, is listed on the pending actions screen; tapping it opens
 * PendingLocationFragment, which checks the device's location settings against that request
 * (here, without Play services, nothing is left to resolve) and takes the prompt away.
 */
@RunWith(RobolectricTestRunner.class)
public class EnableLocationPromptScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void tappingThePromptChecksTheSettingsAndRemovesIt() throws Exception {
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        LocationPolicyManager policy = agent.get(LocationPolicyManager.class);
        agent.get(LocationRequestVerifier.class).promptUser(policy.createRequest());
        assertTrue(pendingActions.hasActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION));
        PendingAction prompt = pendingActions.getAllActions2().get(0);
        assertNotNull(BundleSerializer.toBundle(prompt.getMessage().getExtraData())
                .getParcelable(LocationSettingsExtras.EXTRA_LOCATION_SETTINGS_REQUEST));

        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class,
                new Intent(agent.application(), PendingActionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ServerCheckInTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !pendingActions.hasActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION);
        });
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION));
    }
}
