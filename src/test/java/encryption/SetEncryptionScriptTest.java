package encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import app.pending.PendingAction;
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
 * __setencryption on a Samsung device owner (SamsungEncryptionModule): the script asks for the
 * internal storage to be encrypted; the device storage is not encrypted, so the user is asked to
 * encrypt it (an encryption pending action).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SetEncryptionScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUserIsAskedToEncryptTheDeviceStorage() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        assertTrue(agent.get(StorageEncryptionPolicy.class) instanceof KnoxEncryptionPolicy);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__setencryption 1 0"));
        PendingActionManager pending = agent.get(PendingActionManager.class);
        List<PendingAction> encryption = new ArrayList<>();
        for (int i = 0; i < 100 && encryption.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (PendingAction action : pending.getAllActions2()) {
                if (action.getType() == PendingActionType.ENCRYPTION) {
                    encryption.add(action);
                }
            }
        }
        assertEquals(1, encryption.size());
        assertEquals(EncryptionAction.ENCRYPT, agent.get(EncryptionSettings.class).getInternalCommand());
    }
}
