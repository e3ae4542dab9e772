package net.quaritor.mobicontrol.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;
import android.provider.Settings;

import agent.storage.DeviceStorageFactory;
import enrollment.EnrollmentCredentials;
import net.quaritor.mobicontrol.common.kickoff.services.AfwFinalizeProvisioningEnrollmentActivity;
import net.quaritor.mobicontrol.common.kickoff.services.PendingDeviceProvisioningTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android's setup, in its admin policy compliance step, opens the agent's ADMIN_POLICY_COMPLIANCE screen on an
 * Android Enterprise device whose provisioning is pending: the splash keeps the admin extras' enrolment input, marks
 * the compliance window and opens the finalize enrolment screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PendingDeviceProvisioningTest.PendingDeviceApplication.class)
public class AdminPolicyComplianceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theComplianceStepOpensTheFinalizeEnrolmentScreen() {
        ContentResolver resolver = agent.application().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        // Android reads this Secure key from Global (moved there); Robolectric keeps the two tables apart.
        Settings.Secure.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        agent.injector();

        PersistableBundle adminExtras = new PersistableBundle();
        adminExtras.putString("enrollmentId", "ABC123");
        adminExtras.putString("username", "ann");
        Intent intent = new Intent("android.app.action.ADMIN_POLICY_COMPLIANCE")
                .setPackage(agent.application().getPackageName())
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        ResolveInfo resolved = agent.application().getPackageManager().resolveActivity(intent, 0);
        assertEquals(AfwFinalizeProvisioningSplashActivity.class.getName(), resolved.activityInfo.name);

        AfwFinalizeProvisioningSplashActivity splash = Robolectric.buildActivity(AfwFinalizeProvisioningSplashActivity.class,
                intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(AfwFinalizeProvisioningEnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(ProvisioningHelper.isInAdminComplianceWindow(agent.application()));
        assertEquals("ann", new EnrollmentCredentials(new DeviceStorageFactory(agent.application())).getUsername());

        AfwFinalizeProvisioningEnrollmentActivity screen = Robolectric.buildActivity(AfwFinalizeProvisioningEnrollmentActivity.class,
                next).setup().get();
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
