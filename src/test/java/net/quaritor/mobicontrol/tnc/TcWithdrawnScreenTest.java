package net.quaritor.mobicontrol.tnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.dialog.MessageBoxParams;
import app.dialog.MessageBoxParamsBuilder;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.FailedUnlockAttemptManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MessageBoxDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import terms.conditions.TcAgentService;
import terms.conditions.TcState;

/**
 * Terms and conditions withdrawn: the server's "apply TC" without terms while the user has the
 * T&C screen open removes the terms pending action and tells the user in a message box that the
 * terms were withdrawn; once the screen is closed, a withdrawal only removes the pending action.
 */
@RunWith(RobolectricTestRunner.class)
public class TcWithdrawnScreenTest {
    private static final SettingsKey TC_FLAG = SettingsKey.of("Info", "TCFlag");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void withdrawingTheTermsOnTheOpenScreenTellsTheUser() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(TC_FLAG, StorageValue.of(TcState.PENDING_FOR_ACCEPTANCE.getValue()));
        settings.setValue(SettingsKey.of("Device", "TCLink"), StorageValue.of("https://example.invalid/terms"));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();

        // the user opens the terms from their pending action
        agent.get(TcAgentService.class).applyDecision(true);
        Intent opens = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(TcActivity.class.getName(), opens.getComponent().getClassName());
        ActivityController<TcActivity> screen = Robolectric.buildActivity(TcActivity.class, opens).setup();

        settings.setValue(TC_FLAG, StorageValue.of(TcState.NO_TC.getValue()));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));
        Intent box = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(MessageBoxDialogActivity.class.getName(), box.getComponent().getClassName());
        MessageBoxParams params = MessageBoxParamsBuilder.readFrom(
                (FailedUnlockAttemptManager) box.getSerializableExtra("params"));
        assertEquals(agent.application().getString(R.string.tc_removed_dialog_text), params.getMessage());

        // the screen closed: new terms and their withdrawal show no box
        screen.pause().stop().destroy();
        settings.setValue(TC_FLAG, StorageValue.of(TcState.PENDING_FOR_ACCEPTANCE.getValue()));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();
        assertTrue(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));
        settings.setValue(TC_FLAG, StorageValue.of(TcState.NO_TC.getValue()));
        assertEquals(ScriptResult.OK, scripts.execute("apply TC"));
        agent.awaitPipeline();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pendingActions.hasActionsOfType(PendingActionType.TC_TYPE));
        for (Intent started; (started = shadowOf(agent.application()).getNextStartedActivity()) != null; ) {
            assertNotEquals(MessageBoxDialogActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
