package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import app.agent.EnrollmentManager;
import app.kickoff.EnrollmentStatus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The debug screen: on an enrolled device in administrator mode, a long press on the agent's
 * version in the main screen's device configuration opens it; it shows the agent's package and the
 * MDM choice, and opens the settings database screen. In user mode the long press opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aLongPressOnTheVersionInAdministratorModeOpensTheDebugScreen() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup();
        MainActivity main = screen.get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.device_configuration, 0));
        View version = null;
        for (int i = 0; i < 100 && version == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            version = main.findViewById(R.id.agentVersionConfigItem);
        }
        assertNotNull(version);

        // user mode: nothing opens
        version.performLongClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(agent.application()).getNextStartedActivity());

        // administrator mode; the pane reads it again when the user comes back to the screen
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("_adminmode on"));
        screen.pause().resume();
        for (int i = 0; i < 100 && !version.isLongClickable(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        version.performLongClick();
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Package: " + agent.application().getPackageName(),
                ((TextView) debug.findViewById(R.id.debug_package_name)).getText().toString());
        assertTrue(((Spinner) debug.findViewById(R.id.mdm_spinner)).getCount() > 0);

        button(debug.findViewById(android.R.id.content), debug.getString(R.string.debug_settings_database)).performClick();
        Intent database = Shadows.shadowOf(debug).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), database.getComponent().getClassName());
        DatabaseActivity settings = Robolectric.buildActivity(DatabaseActivity.class, database).setup().get();
        // the stored settings, one "section.key = value" line each
        ListView lines = settings.findViewById(R.id.listviewLog);
        assertTrue(lines.getAdapter().getCount() > 0);
        assertTrue(String.valueOf(lines.getAdapter().getItem(0)).contains(" = "));
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
