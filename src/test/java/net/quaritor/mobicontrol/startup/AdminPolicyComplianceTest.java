package net.quaritor.mobicontrol.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.google.inject.Key;

import java.util.Collections;
import java.util.EnumSet;

import agent.storage.DeviceStorageFactory;
import agent.storage.ProvisioningStateStore;
import agent.storage.ProvisioningStateStore.ProvisioningState;
import app.kickoff.LauncherHelper;
import app.lockdown3.HomeIntents;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import enrollment.EnrollmentCredentials;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.common.kickoff.services.AfwFinalizeProvisioningEnrollmentActivity;
import net.quaritor.mobicontrol.common.kickoff.services.PendingDeviceProvisioningTest;
import net.quaritor.mobicontrol.ServerCheckInTest;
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
 * the compliance window and opens the finalize enrolment screen; on the device owner, the enrolment's end answers the setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PendingDeviceProvisioningTest.PendingDeviceApplication.class)
public class AdminPolicyComplianceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theComplianceStepOpensTheFinalizeEnrolmentScreen() {
        Intent next = complianceStep();
        assertEquals(AfwFinalizeProvisioningEnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ProvisioningHelper.isInAdminComplianceWindow(agent.application()));
        assertEquals("ann", new EnrollmentCredentials(new DeviceStorageFactory(agent.application())).getUsername());

        AfwFinalizeProvisioningEnrollmentActivity screen = Robolectric.buildActivity(AfwFinalizeProvisioningEnrollmentActivity.class,
                next).setup().get();
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    /**
     * On a device that Android's setup made the agent's device owner before the compliance step, the enrolment's end (the
     * server's device configuration) answers the setup instead of opening the main screen, and the device provisioned at
     * the setup's end (the user setup not complete yet) completes the provisioning, which delegates certificate install
     * to the agent. The splash can't run on the device
     * owner here (its SetupStep is bound only by the afw-core module, which no registry line names): the test marks the
     * compliance window, makes the agent the home screen (the managed device's PreEnrollmentSetupStep) and opens the
     * finalize enrolment screen as the splash does. The enrolment's end gives Home back.
     */
    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void onTheDeviceOwnerTheEnrolmentsEndAnswersTheSetup() throws Exception {
        ContentResolver resolver = agent.application().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        Settings.Secure.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        agent.injector();
        ProvisioningHelper.setProvisioningState(agent.application(), ProvisioningState.IN_ADMIN_COMPLIANCE_WINDOW);
        LauncherHelper.setAgentAsLauncher(agent.application());
        assertEquals("net.quaritor.mobicontrol.startup.SplashLockActivity", home().activityInfo.name);
        AfwFinalizeProvisioningEnrollmentActivity screen = Robolectric.buildActivity(AfwFinalizeProvisioningEnrollmentActivity.class,
                new Intent(agent.application(), AfwFinalizeProvisioningEnrollmentActivity.class)).setup().get();
        agent.get(MessageBus.class).sendMessage(ServerCheckInTest.deviceConfigReady());
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull("Home still opens the agent", home());

        Settings.Secure.putInt(resolver, Settings.Secure.USER_SETUP_COMPLETE, 0);
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        resolver.notifyChange(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), null);
        AfwPreferences preferences = agent.get(AfwPreferences.class);
        for (int i = 0; i < 400 && preferences.getProvisionStage() != ProvisionStage.COMPLETED_PROVISION.getStage(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(ProvisionStage.COMPLETED_PROVISION.getStage(), preferences.getProvisionStage());
        assertEquals(ProvisioningState.DONE, new ProvisioningStateStore(new DeviceStorageFactory(agent.application())).getState());

        // The completion message makes the agent the device's certificate installer (AfwCertInstallerDelegation).
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        String agentPackage = agent.application().getPackageName();
        for (int i = 0; i < 400 && !dpm.getDelegatedScopes(admin, agentPackage).contains("delegation-cert-install"); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("delegation-cert-install"), dpm.getDelegatedScopes(admin, agentPackage));
    }

    /**
     * Android's setup ended with the compliance wait (WAITING_FOR_ADMIN_COMPLIANCE_WINDOW) and the agent starts before
     * Android has made it the device owner, which it does a few seconds later: the start waits for that (once a second,
     * up to a minute) before it builds the program, so the device owner's modules are chosen, not the pending device's.
     */
    @Test
    @Config(application = DeviceOwnerLaterApplication.class)
    public void theStartWaitsUntilTheAgentIsDeviceOwner() {
        assertEquals(EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE),
                agent.get(AgentConfiguration.class).getApiConfiguration().getActiveMdms());
    }

    /**
     * The Android Enterprise build of the agent, started while setup waits for the compliance step, on a device that
     * Android makes the agent's device owner three seconds after the start.
     */
    public static class DeviceOwnerLaterApplication extends PendingDeviceProvisioningTest.PendingDeviceApplication {
        @Override
        public void onCreate() {
            Settings.Secure.putInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
            ProvisioningHelper.setProvisioningState(this, ProvisioningState.WAITING_FOR_ADMIN_COMPLIANCE_WINDOW);
            DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
            ComponentName admin = new ComponentName(this, DeviceAdminAdapter.class);
            new Thread(() -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
                shadowOf(dpm).setDeviceOwner(admin);
            }, "device-owner-setup").start();
            super.onCreate();
        }
    }

    private ResolveInfo home() {
        return agent.application().getPackageManager().resolveActivity(HomeIntents.createHomeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** Android's setup opens the compliance step with the admin extras; gives the screen the splash opens next. */
    private Intent complianceStep() {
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
        assertTrue(splash.isFinishing());
        return next;
    }
}
