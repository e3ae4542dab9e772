package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.crossprofile.CrossProfileCommandTest;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Injector;
import com.google.inject.Key;

import execution.Pipeline;

import garvanix.StubApplicationStateWrapper;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.auth.receiver.Afw70ManagedProfilePasswordOrPolicyChangedListener;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The work profile's password prompt on an Android 11 work profile (the registry's modules there): "apply auth"
 * with a profile policy (the W keys) that the profile's password does not meet leaves the PROFILE_PASSWORD_POLICY
 * pending action; its row shows the work profile's policy dialog, whose OK opens the system's new password screen;
 * back from it with a password that meets the policy, the request goes.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfilePasswordPromptTest {
    @Test
    public void theUserSetsAWorkProfilePasswordThatMeetsThePolicy() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        // the agent's injector (Stage.PRODUCTION) builds its singletons at once, and with them the bus's listeners
        injector.getInstance(Afw70ManagedProfilePasswordOrPolicyChangedListener.class);
        injector.getInstance(PasswordPolicyNotificationManager.class);
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setActivePasswordSufficient(false);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "WPWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "WPWML"), StorageValue.of("8"));
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("apply auth"));
        Pipeline pipeline = injector.getInstance(Pipeline.class);
        for (int i = 0; i < 400 && !pipeline.isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        ServerCheckInTest.await(() -> pending.getActionsByType2(PendingActionType.PROFILE_PASSWORD_POLICY).size() == 1);

        // the screens find the work profile's injector as they find the agent's
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper() {
            @Override public boolean hasInjector() { return true; }
            @Override public boolean isInjectorReady() { return true; }
            @Override public Injector getInjector() { return injector; }
        });
        try {
            ShadowActivity screen = shadowOf(tapAndConfirm());
            Intent newPassword = screen.getNextStartedActivityForResult().intent;
            assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, newPassword.getAction());
            shadowOf(dpm).setActivePasswordSufficient(true);
            screen.receiveResult(newPassword, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            ServerCheckInTest.await(() -> pending.getActionsByType2(PendingActionType.PROFILE_PASSWORD_POLICY).isEmpty());
        } finally {
            InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        }
    }

    /** Taps the work profile request's row in the pending actions list and presses OK in its dialog. */
    private static PendingActionActivity tapAndConfirm() {
        PendingActionActivity list = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PendingAction) rows.getAdapter().getItem(i)).getType() == PendingActionType.PROFILE_PASSWORD_POLICY) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        shadowOf(rows).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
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
