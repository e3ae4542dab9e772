package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.security.Provider;
import java.security.Security;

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
 * unlock screen and closes. Once the key store is usable, opening the action again removes it.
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
            KeyStoreUnlockActivity unlock = Robolectric.buildActivity(KeyStoreUnlockActivity.class, unlockScreen).setup().get();
            assertEquals("com.android.credentials.UNLOCK", shadowOf(unlock).getNextStartedActivityForResult().intent.getAction());
            assertTrue(unlock.isFinishing());
        } finally {
            Security.addProvider(androidKeyStore);
        }

        // unlocked: the action goes once it is opened again
        assertTrue(keyStore.isUsable());
        openTheAction();
        assertTrue(pending.getActionsByType2(PendingActionType.CREDENTIAL_STORAGE_UNLOCK).isEmpty());
    }
}
