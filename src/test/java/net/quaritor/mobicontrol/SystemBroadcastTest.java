package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.app.JobIntentService;
import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * System broadcasts that Android delivers only to receivers registered at run time reach the
 * agent's bus: the receiver registered at start queues the broadcast for BroadcastService, whose
 * work turns it into the bus message of its action.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aChargerBroadcastBecomesABusMessage() {
        MessageBus bus = agent.get(MessageBus.class);
        List<String> received = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.CHARGER_UNPLUGGED", message -> received.add(message.getDestination()));
        Context context = agent.application();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        // JobIntentService keeps one enqueuer a service for the process, holding the job scheduler of the first
        // context that queued work: an earlier test of this JVM that queued work for BroadcastService left its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();

        Intent broadcast = new Intent(Intent.ACTION_POWER_CONNECTED);
        context.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        // The broadcast is queued as work for BroadcastService, which the platform runs later.
        // Only BroadcastService's jobs: the start may schedule jobs of its own at any time.
        assertEquals(1, jobs.getAllPendingJobs().stream()
                .filter(job -> BroadcastService.class.getName().equals(job.getService().getClassName())).count());
        assertTrue(received.isEmpty());

        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, broadcast);
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
        assertEquals(List.of("net.quaritor.mobicontrol.CHARGER_UNPLUGGED"), received);

        // Actions without a destination are dropped.
        Robolectric.buildService(BroadcastService.class).create().get()
                .onHandleWork(new Intent().putExtra(BroadcastService.DATA_INTENT, new Intent("example.UNKNOWN")));
        assertEquals(1, received.size());
    }

    /**
     * The control service, once Android has created it, registers the screen-off and dock receivers
     * (AndroidMobiControlService): each broadcast is queued for BroadcastService and becomes its bus message.
     */
    @Test
    public void theControlServiceTurnsScreenOffAndDockIntoBusMessages() {
        MessageBus bus = agent.get(MessageBus.class);
        List<String> received = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF", message -> received.add(message.getDestination()));
        bus.subscribe("net.quaritor.mobicontrol.DOCK_EVENT", message -> received.add(message.getDestination()));
        Context context = agent.application();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Robolectric.buildService(AndroidMobiControlService.class).create();

        for (String action : List.of(Intent.ACTION_SCREEN_OFF, Intent.ACTION_DOCK_EVENT)) {
            jobs.cancelAll();
            context.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, jobs.getAllPendingJobs().stream()
                    .filter(job -> BroadcastService.class.getName().equals(job.getService().getClassName())).count());
            // the platform runs the queued work: the receiver queues a fresh intent of the action alone
            Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, new Intent(action));
            Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
        }
        assertEquals(List.of("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF", "net.quaritor.mobicontrol.DOCK_EVENT"), received);
    }
}
