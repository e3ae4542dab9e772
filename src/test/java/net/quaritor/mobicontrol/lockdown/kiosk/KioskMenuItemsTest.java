package net.quaritor.mobicontrol.lockdown.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import app.kiosk.UrlDispatcher;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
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
 * "refresh://" opens the kiosk screen again.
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
        for (int i = 0; i < 200 && !"1".equals(settings.getValue(ran).getString().or("")); i++) {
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
        for (int i = 0; i < 200 && reopened == null; i++) {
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
}
