package app.kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import app.agent.EnrollmentManager;
import app.companion.CompanionStore;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher screen routes the started program (README "Start"): its controller waits for the
 * injector, then sends a device that is not enrolled to the enrolment screen and an enrolled one
 * to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupRoutingTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private Intent launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull("the launcher screen routed nowhere", next);
        // The enrolment route closes the launcher screen.
        assertTrue(controller.get().isFinishing());
        return next;
    }

    @Test
    public void aFreshDeviceGoesToTheEnrolmentScreen() {
        agent.injector();
        Intent next = launch();
        assertEquals(EnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(agent.application().getPackageName(), next.getPackage());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aCompanionUnderAnOwnerGoesToTheCompanionConfiguration() {
        agent.get(CompanionStore.class).setCompanion(true);
        ComponentName owner = new ComponentName("com.example.mdm", "com.example.mdm.Admin");
        DevicePolicyManager policy = agent.application().getSystemService(DevicePolicyManager.class);
        Shadows.shadowOf(policy).setActiveAdmin(owner);
        Shadows.shadowOf(policy).setProfileOwner(owner);
        Intent next = launch();
        assertEquals("net.quaritor.mobicontrol.configure.ui.CompanionConfigurationActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromLaunch", false));
        assertEquals(agent.application().getPackageName(), next.getPackage());
    }

    @Test
    public void anEnrolledDeviceOpensTheMainScreen() {
        // What the agent stores once the server's configuration came and the device was ready.
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("app_starting", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        assertTrue(main.getWindow().getDecorView().isShown());
    }
}
