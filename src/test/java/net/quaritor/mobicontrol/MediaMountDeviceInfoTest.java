package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An SD card mounted, then taken out: Android's media broadcast reaches the agent's receiver for
 * media events, which queues it for BroadcastService; its work tells the bus, and the agent sends
 * the server its device information again (app.agent2's MediaMountReceiver), each time.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMountDeviceInfoTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aMountedOrRemovedCardSendsTheDeviceInformation() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control", message -> {
            if ("SEND_DEVICEINFO".equals(message.getAction())) {
                sent.add(message.getAction());
            }
        });
        Context context = agent.application();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Uri card = Uri.parse("file:///storage/1234-5678");

        int count = 0;
        for (String action : new String[] {Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED}) {
            jobs.cancelAll();
            Intent media = new Intent(action, card);
            context.sendBroadcast(media);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(BroadcastService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
            // the job's work, as the job scheduler runs it
            Robolectric.buildService(BroadcastService.class).create().get()
                    .onHandleWork(new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, media));
            count++;
            for (int i = 0; i < 1000 && sent.size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(count, sent.size());
        }
    }
}
