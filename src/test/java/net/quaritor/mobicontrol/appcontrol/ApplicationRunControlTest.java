package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Application run control on an Android Enterprise device owner: the program control list the
 * server sends, applied through the program's blacklist manager, hides the listed packages
 * through the device policy manager, never the agent or the packages it must not block, and
 * removing the list shows them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ApplicationRunControlTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theBlacklistHidesTheListedPackagesUntilRolledBack() throws Exception {
        install("com.example.game");
        install("com.example.chat");
        install("com.example.mail");
        Context context = agent.application();
        String agentPackage = context.getPackageName();

        // What the Android Enterprise app-control module (still out of the build; on a device owner
        // the start binds the plain device's app-control module, with the never-block list) binds
        // for run control: the device policy manager's control over the blacklist manager.
        ApplicationBlackListManager blacklistManager =
                new DefaultApplicationBlackListManager(agent.get(AfwCertifiedApplicationControlManager.class));
        // What the blacklist processor does on apply (it waits for the admin mode and device
        // administration bindings as well): the list the server sent, stored, goes to the manager.
        ApplicationControlSettingsStorage settings = agent.get(ApplicationControlSettingsStorage.class);
        settings.writeSettings(new KeyValueStore("Mode=1;PRC0=com.example.game;PRC1=com.example.chat, "
                + agentPackage + ";"));
        ApplicationBlackListManager blacklist = blacklistManager;
        blacklist.applyBlacklist(settings.getApplicationList());
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);
        assertTrue(dpm.isApplicationHidden(admin, "com.example.game"));
        assertTrue(dpm.isApplicationHidden(admin, "com.example.chat"));
        assertFalse(dpm.isApplicationHidden(admin, "com.example.mail"));
        assertFalse("the agent never blocks itself", dpm.isApplicationHidden(admin, agentPackage));

        blacklist.removeBlacklist(settings.getApplicationList());
        assertFalse(dpm.isApplicationHidden(admin, "com.example.game"));
        assertFalse(dpm.isApplicationHidden(admin, "com.example.chat"));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(agent.application().getPackageManager()).installPackage(info);
    }
}
