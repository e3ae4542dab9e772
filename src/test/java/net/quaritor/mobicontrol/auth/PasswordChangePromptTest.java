package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A passcode policy that the device's password does not meet asks the user to change it: "apply
 * auth" leaves the password policy pending action, and it goes once the user has set a password
 * that meets the policy (Android tells the agent's admin receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangePromptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anInsufficientPasswordIsPromptedUntilChanged() throws Exception {
        ComponentName admin = agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActivePasswordSufficient(false);

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("6"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply auth"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertEquals(1, pending.getActionsByType2(PendingActionType.PASSWORD_POLICY).size());

        shadowOf(dpm).setActivePasswordSufficient(true);
        receive(admin, DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // the admin receiver passes on the last of a burst of changes, a moment later
        for (int i = 0; i < 200 && !pending.getActionsByType2(PendingActionType.PASSWORD_POLICY).isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue(pending.getActionsByType2(PendingActionType.PASSWORD_POLICY).isEmpty());
    }

    private void receive(ComponentName admin, String action) {
        new DeviceAdminAdapter().onReceive(agent.application(), new Intent(action).setComponent(admin));
        ShadowLooper.idleMainLooper();
    }
}
