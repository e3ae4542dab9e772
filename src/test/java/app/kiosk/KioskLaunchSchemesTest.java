package app.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;


import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.appcontrol.DefaultApplicationStartManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

import app.launch.LaunchException;
import app.messagebus.MessageBus;
import toast.ToastManager;

/**
 * The rules of the kiosk menu's launch schemes: the dispatcher picks the launcher by the URL's
 * scheme (trimmed, any case), sends other schemes to the intent launcher and leaves web pages to
 * the kiosk's web view; "launch" keeps the app out of recents, "launchwithrecents" keeps it in;
 * "movie" plays the file in a video player; a package with no launcher activity fails the launch.
 * The launchers run on the started program's start manager, under the scheme names that the
 * lockdown module maps.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskLaunchSchemesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void menuItemUrlsLaunchByScheme() throws Exception {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        ShadowPackageManager packages = shadowOf(agent.application().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        ApplicationStartManager startManager = agent.get(DefaultApplicationStartManager.class);
        ToastManager toasts = agent.get(ToastManager.class);
        PackageManager packageManager = agent.application().getPackageManager();
        Map<String, UriLaunchHandler> schemes = new HashMap<>();
        schemes.put("launch", new PackageLaunchHandler(startManager, toasts, packageManager));
        schemes.put("launchwithrecents", new LaunchWithRecentsHandler(startManager, toasts, packageManager));
        schemes.put("movie", new MovieLauncher(startManager, toasts));
        schemes.put("intent", new IntentUriLaunchHandler(startManager, toasts));
        UrlDispatcher dispatcher = new UrlDispatcher(schemes, agent.get(MessageBus.class));
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher.setActivity(kiosk);
        ShadowActivity started = shadowOf(kiosk);

        assertTrue(dispatcher.launch(" LAUNCH://com.example.app"));
        Intent app = started.getNextStartedActivity();
        assertEquals(main, app.getComponent());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);

        assertTrue(dispatcher.launch("LaunchWithRecents://com.example.app"));
        app = started.getNextStartedActivity();
        assertEquals(main, app.getComponent());
        assertEquals(0, app.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        assertTrue(dispatcher.launch("movie:///sdcard/intro.mp4"));
        Intent movie = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, movie.getAction());
        assertEquals("file:///sdcard/intro.mp4", movie.getDataString());
        assertEquals("video/*", movie.getType());

        // other schemes go to the intent launcher; web pages stay in the kiosk's web view
        assertTrue(dispatcher.launch("tel:5551234"));
        Intent other = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("tel:5551234", other.getDataString());
        assertFalse(dispatcher.launch("https://example.com/"));
        assertNull(started.getNextStartedActivity());

        try {
            dispatcher.launch("launch://com.example.missing");
            fail("a package without a launcher activity launched");
        } catch (LaunchException expected) {
            assertNull(started.getNextStartedActivity());
        }
    }
}
