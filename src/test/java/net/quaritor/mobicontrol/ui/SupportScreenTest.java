package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * The support pane: on an enrolled device the main screen's support item shows the company and the
 * support contact that the server configured; a tap on the telephone number calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSupportPaneShowsTheServersContact() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SupportInfo CompanyName \"Acme IT\""));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SupportInfo CompanyTelephoneNumber 5550100"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.support, 0));
        for (int i = 0; i < 1000 && (main.findViewById(R.id.content_view) == null // read on the IO dispatcher
                || main.findViewById(R.id.content_view).getVisibility() != View.VISIBLE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_view).getVisibility());
        assertEquals("Acme IT", ((android.widget.TextView) main.findViewById(R.id.company_name)).getText().toString());
        assertEquals("5550100", ((android.widget.TextView) main.findViewById(R.id.phone)).getText().toString());
        // no e-mail address was configured
        assertEquals(View.GONE, main.findViewById(R.id.section_email).getVisibility());

        main.findViewById(R.id.section_phone).performClick();
        Intent dial = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }
}
