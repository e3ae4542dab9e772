package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.util.Map;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * An SD card mounted, then taken out: Android's media broadcast reaches the agent's receiver for
 * media events, which queues it for BroadcastService; its work tells the bus, and the agent asks
 * its control service to send the server its device information again (app.agent2's
 * MediaMountReceiver), each time.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMountDeviceInfoTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aMountedOrRemovedCardSendsTheDeviceInformation() throws Exception {
        Context context = agent.application();
        ShadowApplication app = shadowOf(agent.application());
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Uri card = Uri.parse("file:///storage/1234-5678");
        // the start registers the agent's receiver for media events (pre_startup)
        agent.injector();
        for (int i = 0; i < 1000 && !listensForMedia(app); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // As in SystemBroadcastTest: an earlier test of this JVM that queued work for BroadcastService left
        // JobIntentService's enqueuer holding that test's job scheduler.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        for (String action : new String[] {Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED}) {
            jobs.cancelAll();
            Intent media = new Intent(action, card);
            context.sendBroadcast(media);
            shadowOf(Looper.getMainLooper()).idle();
            // BroadcastService's job among any the start schedules of its own
            assertTrue(jobs.getAllPendingJobs().stream()
                    .anyMatch(job -> BroadcastService.class.getName().equals(job.getService().getClassName())));
            while (app.getNextStartedService() != null) {
                // the control service commands sent before this media event
            }
            // the job's work, as the job scheduler runs it
            Robolectric.buildService(BroadcastService.class).create().get()
                    .onHandleWork(new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, media));
            String command = null;
            for (int i = 0; i < 1000 && !"SEND_DEVICEINFO".equals(command); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = app.getNextStartedService();
                if (started != null) {
                    command = started.getStringExtra("params");
                } else {
                    Thread.sleep(20);
                }
            }
            assertEquals(action, "SEND_DEVICEINFO", command);
        }
    }

    private static boolean listensForMedia(ShadowApplication app) {
        for (ShadowApplication.Wrapper receiver : app.getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(Intent.ACTION_MEDIA_MOUNTED)) {
                return true;
            }
        }
        return false;
    }
}
