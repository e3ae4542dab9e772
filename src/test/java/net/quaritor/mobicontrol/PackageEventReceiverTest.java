package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import packager.PackageEventReceiver;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Package broadcasts reach the started program's package event receiver (bound by
 * AndroidCoreModule, its splash activity named by garvanix.ActivityNameModule): an added package
 * is announced on the bus; the agent's own update opens the splash once when the flag asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageEventReceiverTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void deliver(Context context, Intent broadcast) {
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, broadcast);
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
    }

    @Test
    public void packageBroadcastsReachTheReceiver() {
        MessageBus bus = agent.get(MessageBus.class);
        agent.get(PackageEventReceiver.class);
        Context context = agent.application();
        List<String> installed = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.PACKAGE_INSTALLED",
                message -> installed.add(message.getBundle().getString("package")));

        deliver(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        assertEquals(List.of("com.example.app"), installed);

        // The agent replaced by its update, with the splash flag set: the splash opens, once.
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(PackageEventReceiver.HIDDEN_TAGS, StorageValue.of(true));
        shadowOf(agent.application()).clearNextStartedActivities();
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName()));
        deliver(context, replaced);
        Intent splash = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1, splash.getIntExtra("agentUpgraded", 0));
        assertFalse(settings.getValue(PackageEventReceiver.HIDDEN_TAGS).asBoolean().or(false));
        deliver(context, replaced);
        assertEquals(null, shadowOf(agent.application()).getNextStartedActivity());
    }
}
