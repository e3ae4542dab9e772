package net.quaritor.mobicontrol.tnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import terms.conditions.EnrollmentTcState;
import terms.conditions.TcAgentService;
import terms.conditions.TcState;
import terms.conditions.TcStorage;

/**
 * The terms pending action ("apply TC") opens the T&C screen (TcPendingActionWorker's decision
 * through UiNavigator); the user's accept records the terms as accepted, removes the pending
 * action, tells the server (device info) and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TcAcceptScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void acceptingTheTermsRecordsItAndClosesTheScreen() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        TcStorage storage = agent.get(TcStorage.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Info", "TCFlag"), StorageValue.of(TcState.PENDING_FOR_ACCEPTANCE.getValue()));
        settings.setValue(SettingsKey.of("Device", "TCLink"), StorageValue.of("https://example.invalid/terms"));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();
        assertTrue(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));

        // the user acts on the terms pending action: the worker's decision opens the T&C screen
        agent.get(TcAgentService.class).applyDecision(true);
        Intent opens = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(TcActivity.class.getName(), opens.getComponent().getClassName());

        TcActivity screen = Robolectric.buildActivity(TcActivity.class, opens).setup().get();
        List<Message2> deviceInfo = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control", message -> {
            if ("SEND_DEVICEINFO".equals(message.getAction())) {
                deviceInfo.add(message);
            }
        });
        screen.findViewById(R.id.tnc_accept_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(TcState.ACCEPTED, storage.getTcState());
        assertEquals(EnrollmentTcState.FIRST_ENROLLMENT_TC_ACCEPTED, storage.getAgentState());
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));
        long end = System.currentTimeMillis() + 20_000;
        while (deviceInfo.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse("the server is told", deviceInfo.isEmpty());
    }
}
