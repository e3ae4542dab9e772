package app.fenrafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Arrays;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * apply FenraFen: on a fully managed device the server's list of apps that may run in lock task
 * mode becomes the device's lock task packages; an empty list leaves them, a wipe clears them. The
 * server's script writes the section and runs "apply FenraFen".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class LockTaskPackagesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersLockTaskListBecomesTheDevicesLockTaskPackages() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FenraFen Count 3\n"
                + "writeprivateprofstring FenraFen Package0 com.example.kiosk\n"
                + "writeprivateprofstring FenraFen Package2 com.example.scanner\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FenraFen"));
        String[] packages = dpm.getLockTaskPackages(admin);
        Arrays.sort(packages);
        // the missing Package1 is skipped
        assertArrayEquals(new String[]{"com.example.kiosk", "com.example.scanner"}, packages);

        // An empty list leaves the packages as they are; a wipe clears them.
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FenraFen Count 0"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FenraFen"));
        assertEquals(2, dpm.getLockTaskPackages(admin).length);
        assertEquals(ScriptResult.OK, scripts.execute("apply FenraFen wipe"));
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
    }
}
