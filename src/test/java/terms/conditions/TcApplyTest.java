package terms.conditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "apply TC" from a server script (TcModule): terms pending acceptance add the terms pending action
 * and mark the first enrolment's terms pending; once the server withdraws them (no terms), the
 * pending action goes.
 */
@RunWith(RobolectricTestRunner.class)
public class TcApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void applyTcAddsAndRemovesTheTermsPendingAction() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        TcStorage storage = agent.get(TcStorage.class);

        settings.setValue(SettingsKey.of("Info", "TCFlag"), StorageValue.of(TcState.PENDING_FOR_ACCEPTANCE.getValue()));
        settings.setValue(SettingsKey.of("Device", "TCLink"), StorageValue.of("https://example.invalid/terms"));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();
        assertTrue(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));
        assertEquals(EnrollmentTcState.FIRST_ENROLLMENT_TC_PENDING, storage.getAgentState());

        settings.setValue(SettingsKey.of("Info", "TCFlag"), StorageValue.of(TcState.NO_TC.getValue()));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));
    }
}
