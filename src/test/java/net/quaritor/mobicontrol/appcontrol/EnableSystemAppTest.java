package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * "enable_system_app PKG" on an Android Enterprise device owner (its app-control module): the device owner enables the
 * preinstalled system app through the device policy; without a package the command fails and enables nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EnableSystemAppTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDeviceOwnerEnablesTheSystemApp() {
        ScriptService scripts = agent.get(ScriptService.class);
        ShadowDevicePolicyManager dpm = shadowOf(agent.application().getSystemService(DevicePolicyManager.class));

        assertEquals(ScriptResult.FAILED, scripts.execute("enable_system_app"));
        assertFalse(dpm.wasSystemAppEnabled("com.android.camera2"));

        assertEquals(ScriptResult.OK, scripts.execute("enable_system_app com.android.camera2"));
        assertTrue(dpm.wasSystemAppEnabled("com.android.camera2"));
    }
}
