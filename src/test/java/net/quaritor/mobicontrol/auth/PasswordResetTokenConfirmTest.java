package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.serial.SerialBuffer;

import com.google.inject.Key;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The password reset token on an Android Enterprise device owner whose screen is locked with a
 * passcode: the token that the agent sets stays inactive until the user confirms the screen lock, so
 * once the server's device configuration makes the device ready, the agent asks for it as a pending
 * action; its row opens the system's confirm-credential screen, and the user's confirmation removes it
 * (a cancelled confirmation leaves it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PasswordResetTokenConfirmTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's device configuration (message 23), which makes the device ready. */
    private static final class ServerConfigMsg extends CommMsg {
        ServerConfigMsg() {
            super(23);
            setRequestFlag();
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.writeString("");
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.readString();
            return true;
        }
    }

    @Test
    public void theUserConfirmsTheScreenLockForTheResetToken() throws Exception {
        // the device has a passcode before the agent starts (the shadow's state is static)
        ReflectionHelpers.setStaticField(ShadowKeyguardManager.class, "isDeviceSecure", true);
        PendingActionManager pending = agent.get(PendingActionManager.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            server.send(new ServerConfigMsg());
            ServerCheckInTest.await(() -> pending.getActionsByType2(PendingActionType.PASSWORD_RESET_TOKEN).size() == 1);
            assertFalse(dpm.isResetPasswordTokenActive(admin));

            // cancelled: the request stays
            ShadowActivity screen = shadowOf(tapRequest());
            Intent confirm = screen.getNextStartedActivityForResult().intent;
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
            screen.receiveResult(confirm, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pending.getActionsByType2(PendingActionType.PASSWORD_RESET_TOKEN).size());

            // confirmed: the platform activates the token and the request goes
            screen = shadowOf(tapRequest());
            confirm = screen.getNextStartedActivityForResult().intent;
            shadowOf(dpm).activateResetToken(admin);
            screen.receiveResult(confirm, Activity.RESULT_OK, null);
            ServerCheckInTest.await(() -> pending.getActionsByType2(PendingActionType.PASSWORD_RESET_TOKEN).isEmpty());
            assertTrue(dpm.isResetPasswordTokenActive(admin));
            control.destroy();
        }
    }

    private PendingActionActivity tapRequest() {
        PendingActionActivity list = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PendingAction) rows.getAdapter().getItem(i)).getType() == PendingActionType.PASSWORD_RESET_TOKEN) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        shadowOf(rows).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(list).peekNextStartedActivityForResult());
        return list;
    }
}
