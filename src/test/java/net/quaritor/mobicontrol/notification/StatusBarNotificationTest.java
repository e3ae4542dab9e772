package net.quaritor.mobicontrol.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.notification.NotificationManagerException;
import app.notification.NotificationStore;
import app.notification.SotiStatusBarNotification;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The status bar notification listener that Android binds: it forwards posted and removed
 * notifications to the message bus, and the started program's notification store reads the active
 * ones through it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void notificationsReachTheBusAndTheStore() throws Exception {
        MessageBus bus = agent.get(MessageBus.class);
        NotificationStore store = agent.get(NotificationStore.class);
        List<Message2> refreshes = new ArrayList<>();
        bus.subscribe(NotificationConstants.REFRESH_ACTION, refreshes::add);

        // nothing is bound yet: the store cannot read the status bar
        try {
            store.findByKeys(Collections.singletonList("com.example.mail"));
            fail("no listener is connected");
        } catch (NotificationManagerException expected) {
            // the listener is not bound yet
        }

        SotiStatusBarNotificationListenerService service =
                Robolectric.setupService(SotiStatusBarNotificationListenerService.class);
        // the service is injected on the injector's thread; a later callback there runs after it
        CountDownLatch injected = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> injected.countDown());
        assertTrue(injected.await(20, TimeUnit.SECONDS));
        service.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refreshes.size() >= 1);

        Notification mail = new Notification.Builder(RuntimeEnvironment.getApplication(), "default")
                .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("New mail").setContentText("Hello").build();
        Notification summary = new Notification.Builder(RuntimeEnvironment.getApplication(), "default")
                .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("2 new").setGroup("g").setGroupSummary(true).build();
        shadowOf(service).addActiveNotification("com.example.mail", 1, mail);
        shadowOf(service).addActiveNotification("com.example.mail", 2, summary);
        shadowOf(service).addActiveNotification("com.example.other", 3, mail);
        StatusBarNotification[] active = service.getActiveNotifications();

        // a posted notification goes out with its key and package; a group summary does not
        refreshes.clear();
        for (StatusBarNotification posted : active) {
            service.onNotificationPosted(posted);
        }
        assertEquals(2, refreshes.size());
        assertEquals(NotificationConstants.StatusBarEvents.POSTED_STATUS, refreshes.get(0).getAction());
        assertEquals("com.example.mail", refreshes.get(0).getExtras().getString(NotificationConstants.PACKAGE_EXTRA));
        assertEquals(active[0].getKey(), refreshes.get(0).getExtras().getString(NotificationConstants.KEY_EXTRA));
        service.onNotificationRemoved(active[1]);
        assertEquals(NotificationConstants.StatusBarEvents.REMOVED_STATUS, refreshes.get(2).getAction());

        // the store lists the package's notifications, without group summaries
        List<SotiStatusBarNotification> found = store.findByKeys(Arrays.asList("COM.EXAMPLE.MAIL"));
        assertEquals(1, found.size());
        assertEquals("New mail", found.get(0).getExtraTitle().toString());
        assertEquals(active[0].getKey(), found.get(0).getKey());

        // once the service is gone the store cannot read the status bar again
        service.onDestroy();
        try {
            store.findByKeys(Collections.singletonList("com.example.mail"));
            fail("the listener is gone");
        } catch (NotificationManagerException expected) {
            // no active service
        }
    }

    @Test
    public void hideNotificationSuppressesAPackage() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        SotiStatusBarNotificationListenerService service =
                Robolectric.setupService(SotiStatusBarNotificationListenerService.class);
        service.onListenerConnected();
        Notification chat = new Notification.Builder(RuntimeEnvironment.getApplication(), "default")
                .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("Hi").build();
        shadowOf(service).addActiveNotification("com.example.chat", 1, chat);
        shadowOf(service).addActiveNotification("com.example.mail", 2, chat);

        // state 1: the package's notifications are cancelled and the package is kept
        assertEquals(ScriptResult.OK, scripts.execute("hide_notification com.example.chat 1"));
        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.example.mail", left[0].getPackageName());
        SettingsKey key = SettingsKey.of("NotificationSuppression", "Blocked");
        assertEquals("com.example.chat", settings.getValue(key).getString().orNull());
        assertEquals(ScriptResult.OK, scripts.execute("hide_notification com.example.mail 1"));
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals("com.example.chat,com.example.mail", settings.getValue(key).getString().orNull());

        // state 0 lifts it; any other state or a missing one fails
        assertEquals(ScriptResult.OK, scripts.execute("hide_notification com.example.chat 0"));
        assertEquals("com.example.mail", settings.getValue(key).getString().orNull());
        assertEquals(ScriptResult.FAILED, scripts.execute("hide_notification com.example.chat yes"));
        assertEquals(ScriptResult.FAILED, scripts.execute("hide_notification com.example.chat"));
        service.onDestroy();
    }
}
