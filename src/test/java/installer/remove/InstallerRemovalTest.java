package installer.remove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.inject.Key;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * When the user turns the agent's device admin on, the started program removes the agent's
 * installer app (on the plain device through the system's uninstall screen); other apps stay.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerRemovalTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(agent.application().getPackageManager()).installPackage(info);
    }

    @Test
    public void theAgentInstallerIsUninstalledOnceTheAdminIsOn() throws Exception {
        install("net.quaritor.mobicontrol.installer");
        install("com.example.installer");
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class)
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowApplication app = shadowOf(agent.application());
        while (app.getNextStartedActivity() != null) {
            // the screens the start opened
        }

        shadowOf(dpm).setActiveAdmin(admin);
        new DeviceAdminAdapter().onReceive(agent.application(),
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // the bus hands the message on, the remover uninstalls on the pipeline's thread
        Intent uninstall = null;
        for (int i = 0; i < 400 && uninstall == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = app.getNextStartedActivity();
            if (started != null && Intent.ACTION_DELETE.equals(started.getAction())) {
                uninstall = started;
            } else if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(uninstall);
        assertEquals("package:net.quaritor.mobicontrol.installer", String.valueOf(uninstall.getData()));
        assertNull(app.getNextStartedActivity());
    }
}
