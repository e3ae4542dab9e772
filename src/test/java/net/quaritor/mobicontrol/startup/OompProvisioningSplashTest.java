package net.quaritor.mobicontrol.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import net.quaritor.mobicontrol.common.kickoff.services.ProvisioningActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash that Android's setup opens with the admin extras to ask the provisioning mode (GET_PROVISIONING_MODE):
 * when they name the provisioning mode, it answers the mode at once; otherwise, once the program is ready, it opens
 * the provisioning enrolment screen with the same extras.
 */
@RunWith(RobolectricTestRunner.class)
public class OompProvisioningSplashTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSplashAnswersTheModeOrOpensTheProvisioningScreen() throws Exception {
        agent.injector();

        PersistableBundle profile = new PersistableBundle();
        profile.putString("PROVISIONING_MODE", "MANAGED_PROFILE");
        Intent ask = new Intent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE).setPackage(agent.application().getPackageName())
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, profile);
        ResolveInfo resolved = agent.application().getPackageManager().resolveActivity(ask, 0);
        assertEquals(OompProvisioningSplashActivity.class.getName(), resolved.activityInfo.name);
        OompProvisioningSplashActivity answered = Robolectric.buildActivity(OompProvisioningSplashActivity.class, ask).create().get();
        assertTrue(answered.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(answered).getResultCode());
        assertEquals(2, shadowOf(answered).getResultIntent().getIntExtra("android.app.extra.PROVISIONING_MODE", 0));

        PersistableBundle enrolment = new PersistableBundle();
        enrolment.putString("enrollmentId", "ABC123");
        OompProvisioningSplashActivity splash = Robolectric.buildActivity(OompProvisioningSplashActivity.class,
                splashIntent(enrolment)).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ProvisioningActivity.class.getName(), next.getComponent().getClassName());
        PersistableBundle forwarded = next.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        assertEquals("ABC123", forwarded.getString("enrollmentId"));
        assertTrue(splash.isFinishing());
    }

    private Intent splashIntent(PersistableBundle adminExtras) {
        return new Intent(agent.application(), OompProvisioningSplashActivity.class)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
    }
}
