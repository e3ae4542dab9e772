package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.function.BooleanSupplier;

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
 * The "appcontrol" script command on an Android Enterprise device owner (its app-control module): "-b" stores the
 * server's program control list and, as a block list, hides the listed apps through the device policy; a missing or
 * unknown option fails and leaves both; "-s" lets the listed apps launch again and removes the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ProgramControlCommandTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void appcontrolBlocksAndLiftsTheListedApps() throws InterruptedException {
        PackageInfo blocked = new PackageInfo();
        blocked.packageName = "com.example.blocked";
        blocked.applicationInfo = new ApplicationInfo();
        blocked.applicationInfo.packageName = blocked.packageName;
        shadowOf(agent.application().getPackageManager()).installPackage(blocked);
        ScriptService scripts = agent.get(ScriptService.class);
        ApplicationControlSettingsStorage storage = agent.get(ApplicationControlSettingsStorage.class);
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(agent.application(), DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -b \"Mode=1;PRC0=com.example.blocked;\""));
        assertTrue("the listed app is hidden", waitFor(() -> dpm.isApplicationHidden(admin, "com.example.blocked")));
        assertTrue(storage.getApplicationList().isSameMode(ProgramControlMode.BLACKLIST));
        assertEquals(Collections.singletonList("com.example.blocked"), storage.getApplicationList().getPackageNames());

        assertEquals(ScriptResult.FAILED, scripts.execute("appcontrol -x \"Mode=2;\""));
        assertEquals(ScriptResult.FAILED, scripts.execute("appcontrol"));
        assertEquals(Collections.singletonList("com.example.blocked"), storage.getApplicationList().getPackageNames());

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -s \"\""));
        assertTrue("the app launches again", waitFor(() -> !dpm.isApplicationHidden(admin, "com.example.blocked")));
        assertTrue("the list is removed", waitFor(() -> !storage.getMode().isPresent()));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }
}
