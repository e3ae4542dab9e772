package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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
 * afw_prevent_uninstall on an Android Enterprise device owner: the command blocks or lifts the
 * uninstallation of a package through the device policy manager; Chrome, when it is a system app,
 * stays blocked (WebView needs it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PreventUninstallTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theCommandBlocksAndLiftsUninstallationButKeepsSystemChrome() throws Exception {
        install("com.example.app", 0);
        install("com.android.chrome", ApplicationInfo.FLAG_SYSTEM);
        Context context = agent.application();

        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute("afw_prevent_uninstall com.example.app enable"));
        assertTrue(dpm.isUninstallBlocked(admin, "com.example.app"));
        assertEquals(ScriptResult.OK, scripts.execute("afw_prevent_uninstall com.example.app disable"));
        assertFalse(dpm.isUninstallBlocked(admin, "com.example.app"));

        scripts.execute("afw_prevent_uninstall com.android.chrome ENABLE");
        assertTrue(dpm.isUninstallBlocked(admin, "com.android.chrome"));
        scripts.execute("afw_prevent_uninstall com.android.chrome disable");
        assertTrue("system Chrome stays blocked", dpm.isUninstallBlocked(admin, "com.android.chrome"));

        assertEquals("a package without its state", ScriptResult.FAILED, scripts.execute("afw_prevent_uninstall com.example.app"));
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(info);
    }
}
