package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.agent.EnrollmentManager;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentKickoffActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The enrolment's SSO sign-in: the deployment server's sign-in page hands the token back to the
 * agent through a URI; on a device that is not enrolled yet the token becomes the enrolment's
 * authentication data and the enrolment screen opens again, and the receiving screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoTokenReceiverTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theTokenGoesToTheEnrolment() throws InterruptedException {
        EnrollmentManager enrollment = agent.get(EnrollmentManager.class);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sso://token?token_key=sso-token-1"))
                .setClass(agent.application(), SsoTokenReceiver.class);
        SsoTokenReceiver screen = Robolectric.buildActivity(SsoTokenReceiver.class, intent).create().get();

        Intent kickoff = null;
        for (int i = 0; i < 800 && kickoff == null; i++) {
            ShadowLooper.idleMainLooper();
            kickoff = shadowOf(agent.application()).getNextStartedActivity();
            Thread.sleep(25);
        }
        assertEquals("net.quaritor.mobicontrol.ENROLLMENT_KICKOFF_ACTIVITY", kickoff.getAction());
        // started by its action alone, as on Android: the manifest must name a screen for it
        ResolveInfo target = agent.application().getPackageManager().resolveActivity(kickoff, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen takes the kickoff action", target);
        assertEquals(EnrollmentKickoffActivity.class.getName(), target.activityInfo.name);
        assertEquals("sso-token-1", enrollment.getAuthData());
        assertTrue(screen.isFinishing());
    }
}
