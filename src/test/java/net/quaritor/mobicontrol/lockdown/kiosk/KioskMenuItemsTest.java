package net.quaritor.mobicontrol.lockdown.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.kiosk.UrlDispatcher;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import comm.messages.LogEventType;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.notification.NotificationActivity;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Kiosk menu items by scheme, as the started kiosk's dispatcher launches them: "script://PATH" runs
 * the script file at PATH (a missing file only tells the user the script failed); "dial://NUMBER"
 * calls the number; "browser://" and "browsers://" open the page in a browser over http and https;
 * "refresh://" opens the kiosk screen again; "launchalways://PACKAGE" starts the app's launcher activity
 * (or, with a path, that activity of the package) kept out of recents and brought back to its task, "launchalwayswithrecents://PACKAGE" the same but
 * in recents, telling the server the scheme is deprecated; "intentaction://ACTION" starts the activity
 * of that action (a name without a dot is an agent action), pinned to the app that handles it;
 * "file://PATH" opens a shared copy of the file in the app that views its type, and leaves a web page
 * to the kiosk's web view; "shared-device://" opens the agent's shared device sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskMenuItemsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ShadowActivity kiosk(UrlDispatcher dispatcher) {
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher.setActivity(kiosk);
        return shadowOf(kiosk);
    }

    @Test
    public void aScriptItemRunsItsScriptFile() throws Exception {
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        kiosk(dispatcher);
        File script = new File(agent.application().getFilesDir(), "kiosk-item.txt");
        Files.writeString(script.toPath(), "writeprivateprofstring KioskItem Ran 1\n");
        SettingsStorage settings = agent.get(SettingsStorage.class);
        SettingsKey ran = SettingsKey.of("KioskItem", "Ran");

        assertTrue(dispatcher.launch("script://" + script.getAbsolutePath()));
        for (int i = 0; i < 400 && !"1".equals(settings.getValue(ran).getString().or("")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("1", settings.getValue(ran).getString().or(""));

        assertTrue(dispatcher.launch("script:///sdcard/no-such-script.txt"));
        ShadowLooper.idleMainLooper();
        assertEquals("The script failed to run.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callAndBrowserItemsOpenTheirApps() throws Exception {
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        ShadowActivity started = kiosk(dispatcher);

        assertTrue(dispatcher.launch("dial://5551234"));
        Intent call = started.getNextStartedActivity();
        assertNotNull("no call placed", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        assertTrue(dispatcher.launch("browser://example.com/news"));
        Intent page = started.getNextStartedActivity();
        assertNotNull("no browser opened", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.com/news", page.getDataString());

        assertTrue(dispatcher.launch("browsers://example.com/news"));
        page = started.getNextStartedActivity();
        assertNotNull("no browser opened", page);
        assertEquals("https://example.com/news", page.getDataString());
    }

    @Test
    public void aRefreshItemReopensTheKioskScreen() throws Exception {
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        kiosk(dispatcher);
        ShadowLooper.idleMainLooper();
        while (shadowOf(agent.application()).getNextStartedActivity() != null) {
            // screens the start opened before the tap
        }
        assertTrue(dispatcher.launch("refresh://"));
        Intent reopened = null;
        for (int i = 0; i < 1000 && reopened == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next = shadowOf(agent.application()).getNextStartedActivity(); next != null && reopened == null;
                    next = shadowOf(agent.application()).getNextStartedActivity()) {
                if (next.getComponent() != null && KioskActivity.class.getName().equals(next.getComponent().getClassName())) {
                    reopened = next;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("the kiosk screen was not reopened", reopened);
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }

    @Test
    public void launchAlwaysAndIntentActionItemsStartTheirApps() throws Exception {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = main.getPackageName();
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = main.getPackageName();
        installed.applicationInfo.sourceDir = "/data/app/com.example.app/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(installed);
        shadowOf(agent.application().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(agent.application().getPackageManager()).addIntentFilterForActivity(main, launcher);
        List<EventLogMessage> events = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> events.add(message.getExtras().<EventLogMessage>getObject("message")));
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        ShadowActivity started = kiosk(dispatcher);

        assertTrue(dispatcher.launch("launchalways://com.example.app"));
        Intent app = started.getNextStartedActivity();
        assertNotNull("the app was not started", app);
        assertEquals(main, app.getComponent());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
        assertEquals(0, app.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("SOTI_KIOSK", app.getStringExtra("LAUNCH_FROM"));
        // a path names the activity, relative to the package
        assertTrue(dispatcher.launch("launchalways://com.example.app/.Settings"));
        app = started.getNextStartedActivity();
        assertNotNull("the activity was not started", app);
        assertEquals(new ComponentName("com.example.app", "com.example.app.Settings"), app.getComponent());

        assertTrue(dispatcher.launch("launchalwayswithrecents://com.example.app"));
        app = started.getNextStartedActivity();
        assertNotNull("the app was not started", app);
        assertEquals(main, app.getComponent());
        assertEquals(0, app.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
        String deprecated = agent.application().getString(R.string.launchalwayswithrecents_deprecated);
        ServerCheckInTest.await(() -> events.stream().anyMatch(e -> e.getMcEventType() == LogEventType.CUSTOM_MESSAGE
                && deprecated.equals(e.getText())));

        // an action without a dot is the agent's: its notification list, once the agent may read notifications
        Settings.Secure.putString(agent.application().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(agent.application(), "net.quaritor.mobicontrol.notification.Listener").flattenToString());
        assertTrue(dispatcher.launch("intentaction://VIEW_NOTIFICATIONS"));
        Intent list = started.getNextStartedActivity();
        assertNotNull("the notification list was not opened", list);
        assertEquals("net.quaritor.mobicontrol.VIEW_NOTIFICATIONS", list.getAction());
        assertEquals(agent.application().getPackageName(), list.getPackage());
        assertEquals(NotificationActivity.class.getName(),
                agent.application().getPackageManager().resolveActivity(list, 0).activityInfo.name);
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aFileItemOpensACopyOfTheFileInItsViewer() throws Exception {
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        ShadowActivity started = kiosk(dispatcher);
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        assertTrue(docs.mkdirs());
        File manual = new File(docs, "Manual.pdf");
        Files.writeString(manual.toPath(), "%PDF-1.4 kiosk manual");
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.View");
        shadowOf(agent.application().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("content");
        pdf.addDataType("application/pdf");
        shadowOf(agent.application().getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        // the viewer gets the agent's shared copy of the file by a content URI it may read
        assertTrue(dispatcher.launch("file://" + manual.getAbsolutePath()));
        Intent opened = started.getNextStartedActivity();
        assertNotNull("the file was not opened", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("content", opened.getData().getScheme());
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://net.quaritor.mobicontrol/app_shared/Manual.pdf", opened.getDataString());
        assertEquals("%PDF-1.4 kiosk manual", Files.readString(new File(agent.application().getFilesDir(), "app_shared/Manual.pdf").toPath()));

        // a web page (any case of its extension) is left to the kiosk's web view
        File help = new File(docs, "Help.HTM");
        Files.writeString(help.toPath(), "<html></html>");
        assertFalse(dispatcher.launch("file://" + help.getAbsolutePath()));
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void aSharedDeviceItemOpensTheSharedDeviceSignIn() throws Exception {
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        ShadowActivity started = kiosk(dispatcher);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SharedDevice", "Url"), StorageValue.of("https://dse.example.com/login"));
        settings.setValue(SettingsKey.of("SharedDevice", "SecurityToken"), StorageValue.of("token"));

        assertTrue(dispatcher.launch("shared-device://"));
        Intent signIn = started.getNextStartedActivity();
        assertNotNull("the shared device sign-in was not opened", signIn);
        assertEquals(new ComponentName(agent.application(), SharedDeviceActivity.class), signIn.getComponent());
        assertEquals(agent.application().getPackageName(), signIn.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, signIn.getFlags());
        assertEquals(SharedDeviceActivity.class.getName(),
                agent.application().getPackageManager().resolveActivity(signIn, 0).activityInfo.name);
        // with a shared device server stored, the sign-in screen stays up
        SharedDeviceActivity screen = Robolectric.buildActivity(SharedDeviceActivity.class, signIn).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
    }
}
