package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;

import com.google.inject.Key;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The failed-attempt limit on an Android Enterprise device owner (AfwManagedDeviceMaximumPasswordPolicyModule):
 * Android tells the agent's admin receiver of each failed and each successful unlock; once the
 * failures reach the policy's maximum the agent wipes the device, and an unlock in between starts
 * the count again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FailedUnlockWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ComponentName admin;

    @Test
    public void theLastAllowedFailedUnlockWipesTheDevice() throws Exception {
        admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        dpm.setMaximumFailedPasswordsForWipe(admin, 4);

        unlock(DeviceAdminReceiver.ACTION_PASSWORD_FAILED, 3);
        unlock(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED, 1);
        unlock(DeviceAdminReceiver.ACTION_PASSWORD_FAILED, 3);
        assertEquals(0L, wipes(dpm, 0));

        unlock(DeviceAdminReceiver.ACTION_PASSWORD_FAILED, 1);
        assertEquals(1L, wipes(dpm, 1));
    }

    private void unlock(String action, int times) {
        for (int i = 0; i < times; i++) {
            new DeviceAdminAdapter().onReceive(agent.application(),
                    new Intent(action).setComponent(admin).putExtra(Intent.EXTRA_USER, Process.myUserHandle()));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The wipe runs on the agent's scheduled executor: waits (up to 20 s) for the count expected. */
    private static long wipes(DevicePolicyManager dpm, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(dpm).getWipeCalledTimes() < expected; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(expected == 0 ? 300 : 0);
        return shadowOf(dpm).getWipeCalledTimes();
    }
}
