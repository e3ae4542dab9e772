package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The password prompt on an Android Enterprise device owner: "apply auth" with a policy that the
 * device's password does not meet leaves the PASSWORD_POLICY pending action; its row shows the
 * policy's dialog, whose OK opens the system's new password screen; back from it with a password
 * that still falls short, the request stays; with one that meets the policy, it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DeviceOwnerPasswordPromptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUserSetsAPasswordThatMeetsThePolicy() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActivePasswordSufficient(false);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("6"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply auth"));
        agent.awaitPipeline();
        shadowOf(Looper.getMainLooper()).idle();
        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertEquals(1, pending.getActionsByType2(PendingActionType.PASSWORD_POLICY).size());

        // the user leaves the system's screen without a good password: the request stays
        ShadowActivity screen = shadowOf(tapAndConfirm());
        Intent newPassword = screen.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, newPassword.getAction());
        screen.receiveResult(newPassword, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pending.getActionsByType2(PendingActionType.PASSWORD_POLICY).size());

        // again, and this time the password meets the policy
        screen = shadowOf(tapAndConfirm());
        newPassword = screen.getNextStartedActivityForResult().intent;
        shadowOf(dpm).setActivePasswordSufficient(true);
        screen.receiveResult(newPassword, Activity.RESULT_OK, null);
        ServerCheckInTest.await(() -> pending.getActionsByType2(PendingActionType.PASSWORD_POLICY).isEmpty());
    }

    /** Taps the request's row in the pending actions list and presses OK in its dialog. */
    private PendingActionActivity tapAndConfirm() {
        PendingActionActivity list = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PendingAction) rows.getAdapter().getItem(i)).getType() == PendingActionType.PASSWORD_POLICY) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        shadowOf(rows).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the dialog draws its own buttons: OK is the one labelled so
        ViewGroup buttons = dialog.findViewById(R.id.buttonsContainer);
        String ok = list.getString(R.string.button_ok);
        View pressed = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.text);
            if (ok.contentEquals(label.getText())) {
                pressed = buttons.getChildAt(i);
            }
        }
        assertTrue(pressed != null && pressed.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
