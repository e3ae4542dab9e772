package encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * __setencryption on a Samsung device owner (SamsungEncryptionModule) whose device storage is
 * encrypted: a policy that no longer asks for the internal storage to be encrypted decrypts it
 * (the stored command is DECRYPT, the storage is decrypted through Knox, and the command goes back
 * to NONE), and the user is asked nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EncryptionPolicyRemovalTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aPolicyWithoutInternalEncryptionDecryptsTheDeviceStorage() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        assertTrue(agent.get(StorageEncryptionPolicy.class) instanceof KnoxEncryptionPolicy);
        EncryptionSettings2 storage = agent.get(EncryptionSettings2.class);
        // the device storage was encrypted before
        storage.setEncrypted(true);
        assertTrue(storage.isEncryptionEnabled());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__setencryption 0 0"));
        EncryptionSettings settings = agent.get(EncryptionSettings.class);
        for (int i = 0; i < 400 && (storage.isEncryptionEnabled()
                || settings.getInternalCommand() != EncryptionAction.NONE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        agent.awaitPipeline();
        assertFalse(storage.isEncryptionEnabled());
        assertEquals(EncryptionAction.NONE, settings.getInternalCommand());
        assertEquals(EncryptionAction.NONE, settings.getExternalCommand());
        assertTrue(agent.get(PendingActionManager.class).getActionsByType2(PendingActionType.ENCRYPTION).isEmpty());
    }
}
