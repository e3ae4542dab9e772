package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.UserManager;

import com.google.android.managementapi.accountsetup.AccountSetupListener;
import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt;
import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt.EnterpriseAccount;
import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt.StateCase;

import device.snapshot.SnapshotStream;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.afw.certified.AccountSetupNotificationReceiver;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The BTE account setup on an Android Enterprise device owner, as Android Device Policy reports it
 * to the agent's notification service: a failed setup puts the account restriction back in force
 * and keeps nothing; an added account is kept (its device id, e-mail and user id) and the device
 * snapshot carries the account's user id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class BteAccountSetupTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void devicePolicysAccountSetupNotificationsReachTheAgent() throws Exception {
        agent.injector();
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        BteAccountInfoStorage stored = agent.get(BteAccountInfoStorage.class);
        AccountSetupListener listener = Robolectric.buildService(AccountSetupNotificationReceiver.class)
                .create().get().getAccountSetupListener();
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));

        listener.onAccountSetupChanged(new AccountSetupAttempt(new StateCase(StateCase.Kind.ACCOUNT_SETUP_ERROR, null,
                new AccountSetupAttempt.AccountSetupError("USER_CANCELLED"))));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertNull(stored.getUserId());

        listener.onAccountSetupChanged(new AccountSetupAttempt(new StateCase(StateCase.Kind.ADDED_ACCOUNT,
                new EnterpriseAccount("device-1", "user-7", "user@example.com",
                        EnterpriseAccount.AuthenticationType.USER_AUTHENTICATED), null)));
        assertEquals("device-1", stored.getDeviceId());
        assertEquals("user@example.com", stored.getEmail());
        assertEquals("user-7", stored.getUserId());
        assertTrue(stored.isUserAuthenticated());

        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        assertEquals("user-7", snapshot.getItems().getString("BteAccountUserId"));
    }
}
