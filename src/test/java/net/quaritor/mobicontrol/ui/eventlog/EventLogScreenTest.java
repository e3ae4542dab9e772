package net.quaritor.mobicontrol.ui.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import enrollment2.ViewIds;

/**
 * The event log screen as the user of a fresh device reaches it: on the enrolment screen, five
 * long presses on the header open the agent's menu, whose row opens the event log screen (an
 * activity of the manifest); its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theEnrolmentMenuOpensTheEventLog() {
        agent.injector();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        EnrollmentActivity enrolment = Robolectric.buildActivity(EnrollmentActivity.class,
                Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();

        for (int i = 0; i < 5; i++) {
            enrolment.findViewById(ViewIds.viewHeader).performLongClick();
        }
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ((View) menu.findViewById(net.quaritor.mobicontrol.core.R.id.description).getParent()).performClick();

        Intent opened = Shadows.shadowOf(enrolment).getNextStartedActivity();
        assertEquals(EventLogActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(agent.application().getPackageManager().resolveActivity(opened, 0));
        EventLogActivity screen = Robolectric.buildActivity(EventLogActivity.class, opened).setup().get();
        screen.findViewById(net.quaritor.mobicontrol.core.R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
