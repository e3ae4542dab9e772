package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import packager.PackageUninstallReceiver;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A removed package reaches the started program's package uninstall receiver (bound by AndroidCoreModule)
 * through the system broadcast service: it is announced on the bus as uninstalled, with whether an update
 * replaces it; a removal broadcast without a package is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageUninstallReceiverTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void deliver(Context context, Intent broadcast) {
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, broadcast);
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
    }

    @Test
    public void aRemovedPackageIsAnnounced() {
        MessageBus bus = agent.get(MessageBus.class);
        agent.get(PackageUninstallReceiver.class);
        List<String> removed = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", message -> removed.add(
                message.getBundle().getString("package") + " " + message.getBundle().getBoolean("isReplacing")));
        Context context = agent.application();

        deliver(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app")));
        deliver(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.tool"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        deliver(context, new Intent(Intent.ACTION_PACKAGE_REMOVED));
        assertEquals(List.of("com.example.app false", "com.example.tool true"), removed);
    }
}
