package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import app.lockdown3.HomeIntents;
import app.messagebus.MessageBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The platform tells the device owner's admin receiver that provisioning is complete
 * (Afw70ManagedDeviceDeviceAdminReceiver): admin extras that carry an enrolment id open the enrolment
 * screen for that id; extras without one make the agent's splash lock the home screen and pin the agent
 * (the splash lock opens); either way the agent announces the provisioning's end on the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ProvisioningCompleteTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAdminExtrasStartTheEnrolment() throws Exception {
        Application app = agent.application();
        List<String> completes = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE",
                message -> completes.add(message.getDestination()));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the launcher screen of the start
        }

        PersistableBundle noId = new PersistableBundle();
        noId.putString("username", "jo");
        provisioningComplete(noId);
        assertNotNull("the splash lock screen", nextStarted(app, "net.quaritor.mobicontrol.startup.SplashLockActivity"));
        ResolveInfo home = app.getPackageManager().resolveActivity(HomeIntents.createHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("Home opens the agent", home);
        assertEquals("net.quaritor.mobicontrol.startup.SplashLockActivity", home.activityInfo.name);

        PersistableBundle extras = new PersistableBundle();
        extras.putString("enrollmentId", "ABC123");
        extras.putString("username", "jo");
        extras.putString("password", "secret");
        provisioningComplete(extras);
        Intent enrol = nextStarted(app, EnrollmentActivity.class.getName());
        assertNotNull("the enrolment screen", enrol);
        assertEquals("ABC123", enrol.getStringExtra("net.quaritor.mobicontrol.ENROLLMENT_ID"));

        for (int i = 0; i < 400 && completes.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, completes.size());
    }

    /** Work profile extras with a device class and no setup key list still make the splash lock the home screen. */
    @Test
    public void workProfileExtrasWithoutSetupKeysLockTheHomeScreen() {
        agent.injector();
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("provisionWorkProfile", 1);
        extras.putString("Device.DeviceClass", "Standard");
        provisioningComplete(extras);
        assertNotNull("the splash lock screen", nextStarted(agent.application(), "net.quaritor.mobicontrol.startup.SplashLockActivity"));
    }

    /** The platform's broadcast to the agent's admin receiver, with the provisioning's admin extras. */
    private void provisioningComplete(PersistableBundle adminExtras) {
        Intent intent = new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                .setComponent(new ComponentName(agent.application(), DeviceAdminAdapter.class))
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        new DeviceAdminAdapter().onReceive(agent.application(), intent);
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextStarted(Application app, String className) {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !className.equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }
}
