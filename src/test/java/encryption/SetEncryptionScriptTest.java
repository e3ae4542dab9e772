package encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * __setencryption on a Samsung device owner (SamsungEncryptionModule): the script asks for the
 * internal storage to be encrypted; the device storage is not encrypted, so the user is asked to
 * encrypt it (an encryption pending action). Opened from the pending actions screen, the action
 * asks in a dialog; "Now" encrypts the device storage through Knox, and the action goes.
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
        for (int i = 0; i < 400 && encryption.isEmpty(); i++) {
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

        // the battery is full: the dialog asks to encrypt the device storage now
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your administrator requires the device storage to be encrypted. Encrypt it now?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        EncryptionSettings2 storage = agent.get(EncryptionSettings2.class);
        assertTrue(!storage.isEncryptionEnabled());

        ViewGroup buttons = dialog.findViewById(R.id.buttonsContainer);
        View now = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.text);
            if ("Now".equalsIgnoreCase(label.getText().toString())) {
                now = buttons.getChildAt(i);
            }
        }
        now.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertTrue(storage.isEncryptionEnabled());
        // encrypted: the policy is applied again, and the action is no longer needed
        assertTrue(pending.getActionsByType2(PendingActionType.ENCRYPTION).isEmpty());
    }
}
