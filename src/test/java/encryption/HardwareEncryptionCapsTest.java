package encryption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import device.snapshot.SnapshotStream;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device information that the server asks for tells whether the storage is encrypted: on an
 * Android 7.0+ device with per-user (file-based) encryption the hardware encryption item says so.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareEncryptionCapsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void thePerUserEncryptedStorageIsReported() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        assertEquals("1", snapshot.getItems().getString("HardwareEncryptionCaps"));

        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
        snapshot.update();
        assertEquals("5", snapshot.getItems().getString("HardwareEncryptionCaps"));
    }
}
