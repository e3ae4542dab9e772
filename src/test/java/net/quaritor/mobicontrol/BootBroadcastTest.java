package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.core.app.JobIntentService;

import com.google.inject.Key;

import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device boots with the agent's device admin on: the boot broadcast reaches the receiver in the
 * manifest, which queues it for BroadcastService; its work sends the bus's boot message, on which
 * the installer remover takes the agent's installer app off the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void afterABootTheAgentsInstallerIsRemoved() throws Exception {
        PackageInfo installer = new PackageInfo();
        installer.packageName = "net.quaritor.mobicontrol.installer";
        installer.applicationInfo = new ApplicationInfo();
        installer.applicationInfo.packageName = installer.packageName;
        shadowOf(agent.application().getPackageManager()).installPackage(installer);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        Context context = agent.application();
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        ShadowApplication app = shadowOf(agent.application());
        while (app.getNextStartedActivity() != null) {
            // the screens the start opened
        }
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        // As in SystemBroadcastTest: an earlier test of this JVM that queued work for BroadcastService left
        // JobIntentService's enqueuer holding that test's job scheduler.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        context.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        // Only BroadcastService's jobs: the start may schedule jobs of its own at any time.
        assertEquals(1, jobs.getAllPendingJobs().stream()
                .filter(job -> BroadcastService.class.getName().equals(job.getService().getClassName())).count());

        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, boot);
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
        Intent uninstall = null;
        long end = System.currentTimeMillis() + 20_000;
        while (uninstall == null && System.currentTimeMillis() < end) {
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
    }
}
