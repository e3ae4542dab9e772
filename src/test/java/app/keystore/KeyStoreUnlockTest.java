package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.security.Provider;
import java.security.Security;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.device.security.KeyStoreUnlockActivity;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The key store unlock on a fully managed device: while the device's key store can't be used, the
 * server's VPN settings wait and the user gets the key store unlock pending action; opening it from
 * the pending actions screen opens the agent's unlock screen, which asks Android's credential
 * unlock screen and waits for it; once the user has unlocked the key store it says the credential
 * password is set and closes, the VPN settings go on and the action goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class KeyStoreUnlockTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void openTheAction() {
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUserIsSentToUnlockTheKeyStore() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("VPN", "AccountCount"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("VPN", "Name0"), StorageValue.of("Office"));
        settings.setValue(SettingsKey.of("VPN", "ServerAddress0"), StorageValue.of("vpn.office.test"));
        settings.setValue(SettingsKey.of("VPN", "Type0"), StorageValue.of("P"));
        PendingActionManager pending = agent.get(PendingActionManager.class);
        CredentialStorage keyStore = agent.get(CredentialStorage.class);
        BlockingQueue<String> passwordSet = new LinkedBlockingQueue<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET",
                message -> passwordSet.add(message.getDestination()));
        KeyStoreUnlockActivity unlock;
        Intent unlockRequest;

        // the device's key store is locked
        Provider androidKeyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        try {
            assertFalse(keyStore.isUsable());
            agent.get(ScriptService.class).execute("apply vpn");
            agent.awaitPipeline();
            assertEquals(1, pending.getActionsByType2(PendingActionType.CREDENTIAL_STORAGE_UNLOCK).size());

            openTheAction();
            Intent unlockScreen = shadowOf(agent.application()).getNextStartedActivity();
            assertEquals(KeyStoreUnlockActivity.class.getName(), unlockScreen.getComponent().getClassName());
            unlock = Robolectric.buildActivity(KeyStoreUnlockActivity.class, unlockScreen).setup().get();
            unlockRequest = shadowOf(unlock).getNextStartedActivityForResult().intent;
            assertEquals("com.android.credentials.UNLOCK", unlockRequest.getAction());
            // in this task, so that its result comes back
            assertEquals(0, unlockRequest.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertFalse(unlock.isFinishing());
        } finally {
            Security.addProvider(androidKeyStore);
        }

        // the user unlocks it: the screen's result says the credential password is set
        assertTrue(keyStore.isUsable());
        shadowOf(unlock).receiveResult(unlockRequest, Activity.RESULT_OK, null);
        assertTrue(unlock.isFinishing());
        assertEquals("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET", passwordSet.poll(20, TimeUnit.SECONDS));

        // the waiting VPN settings go on and the action goes
        for (int i = 0; i < 1000 && !pending.getActionsByType2(PendingActionType.CREDENTIAL_STORAGE_UNLOCK).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(pending.getActionsByType2(PendingActionType.CREDENTIAL_STORAGE_UNLOCK).isEmpty());
    }
}
