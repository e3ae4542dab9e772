package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock script command locks the screen through the started program's DeviceActions (device's
 * DeviceModule on the plain device: the device policy manager's lockNow, for an active device
 * administrator).
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theLockCommandLocksTheScreen() {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        shadowOf(dpm).setActiveAdmin(new ComponentName(context, DeviceAdminAdapter.class));
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());

        assertEquals(ScriptResult.OK, scripts.execute("lock"));
        assertTrue(keyguard.isKeyguardLocked());
    }
}
