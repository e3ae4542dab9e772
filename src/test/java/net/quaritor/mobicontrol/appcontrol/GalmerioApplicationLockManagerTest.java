package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;

import app.messagebus.MessageBus;
import com.galmerio.mdm.MdmPolicyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Uninstall blocking on a Galmerio MDM device, where the whole unremovable list is sent on each change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalmerioApplicationLockManagerTest {

    @Test
    public void packagesBlockedBeforeARestartStayBlockedWhenAnotherIsBlocked() {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.example.first", "com.example.second"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MdmPolicyManager device = new MdmPolicyManager();
        ComponentName admin = new ComponentName(app, "Admin");
        MessageBus bus = new MessageBus(Runnable::run);

        new GalmerioApplicationLockManager(device, admin, bus, app).disableApplicationUninstallation("com.example.first");
        // The agent restarts: a new manager with the same device.
        new GalmerioApplicationLockManager(device, admin, bus, app).disableApplicationUninstallation("com.example.second");

        assertTrue(device.isUnremovablePackage(admin, "com.example.first"));
        assertTrue(device.isUnremovablePackage(admin, "com.example.second"));
    }
}
