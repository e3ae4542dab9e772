package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * reset on an Android Enterprise device owner (API 24+: AfwManagedDeviceModule): the device's
 * actions are the device policy ones, so the restart goes through the device policy manager, not
 * through the power manager that a plain device uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DeviceOwnerRebootTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void resetRebootsThroughDevicePolicy() throws Exception {
        assertTrue(agent.get(DeviceActions.class) instanceof RebootOperations);
        assertEquals(ScriptResult.OK_NEEDS_RESTART, agent.get(ScriptService.class).execute("reset /delay 0"));
        Thread.sleep(300);
        PowerManager power = (PowerManager) agent.application().getSystemService(Context.POWER_SERVICE);
        assertEquals(0, shadowOf(power).getTimesRebooted());
    }
}
