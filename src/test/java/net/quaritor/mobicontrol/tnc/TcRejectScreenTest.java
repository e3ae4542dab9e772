package net.quaritor.mobicontrol.tnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.messagebus.MessageBus;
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
 * The user rejects the terms on the T&C screen: at the device's enrolment the agent tells the
 * server and asks to be unenrolled, and the screen stays; for new terms after an enrolment whose
 * terms were accepted, the rejection is recorded, the server is told and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TcRejectScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void rejectingTheTermsAtEnrolmentAsksToUnenrol() throws Exception {
        TcStorage storage = agent.get(TcStorage.class);
        List<String> control = controlMessages();
        TcActivity screen = openTermsScreen();
        assertEquals(EnrollmentTcState.FIRST_ENROLLMENT_TC_PENDING, storage.getAgentState());

        screen.findViewById(R.id.tnc_reject_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TcState.REJECTED, storage.getTcState());
        assertFalse(screen.isFinishing());
        await(control, "SEND_DEVICE_INFO_AND_UNENROLL");
    }

    @Test
    public void rejectingNewTermsAfterEnrolmentClosesTheScreen() throws Exception {
        TcStorage storage = agent.get(TcStorage.class);
        // the terms of the device's enrolment were accepted
        storage.setAgentState(EnrollmentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
        List<String> control = controlMessages();
        TcActivity screen = openTermsScreen();
        assertEquals(EnrollmentTcState.POST_ENROLLMENT_TC_PENDING, storage.getAgentState());

        screen.findViewById(R.id.tnc_reject_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TcState.REJECTED, storage.getTcState());
        assertEquals(EnrollmentTcState.POST_ENROLLMENT_TC_REJECTED, storage.getAgentState());
        assertTrue(screen.isFinishing());
        await(control, "SEND_DEVICEINFO");
        assertFalse(control.contains("SEND_DEVICE_INFO_AND_UNENROLL"));
    }

    /** "apply TC" with terms to accept, then the user acts on the terms pending action. */
    private TcActivity openTermsScreen() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Info", "TCFlag"), StorageValue.of(TcState.PENDING_FOR_ACCEPTANCE.getValue()));
        settings.setValue(SettingsKey.of("Device", "TCLink"), StorageValue.of("https://example.invalid/terms"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply TC"));
        agent.awaitPipeline();
        agent.get(TcAgentService.class).applyDecision(true);
        Intent opens = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(TcActivity.class.getName(), opens.getComponent().getClassName());
        return Robolectric.buildActivity(TcActivity.class, opens).setup().get();
    }

    private List<String> controlMessages() {
        List<String> actions = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control",
                message -> actions.add(message.getAction()));
        return actions;
    }

    private static void await(List<String> actions, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!actions.contains(action) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(action + " in " + actions, actions.contains(action));
    }
}
