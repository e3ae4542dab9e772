package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.Locale;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * "start PKG" and "start activity PKG/CLASS" on the plain device (the app-control module's
 * DefaultApplicationStartManager): an app's launcher screen, or the named screen, is started as a new
 * task; an app without a launcher screen, an unknown mode or no argument fails and starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppScriptTest {
    private static final String APP = "com.example.notes";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void startOpensTheAppsLauncherOrTheNamedScreen() {
        ScriptService scripts = agent.get(ScriptService.class);
        Application app = agent.application();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(APP, APP + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        packages.addActivityIfNotPresent(new ComponentName("com.example.service", "com.example.service.Settings"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened itself
        }

        assertEquals(ScriptResult.OK, scripts.execute("start " + APP));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        assertEquals(ScriptResult.OK, scripts.execute("start activity " + APP + "/.Details"));
        assertEquals(new ComponentName(APP, APP + ".Details"), shadowOf(app).getNextStartedActivity().getComponent());

        assertEquals(ScriptResult.FAILED, scripts.execute("start com.example.service"));
        assertEquals(ScriptResult.FAILED, scripts.execute("start service " + APP));
        assertEquals(ScriptResult.FAILED, scripts.execute("start"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theActivityModeIsReadUnderATurkishLocale() {
        Application app = agent.application();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened itself
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("start activity " + APP + "/.Details"));
            assertEquals(new ComponentName(APP, APP + ".Details"), shadowOf(app).getNextStartedActivity().getComponent());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
