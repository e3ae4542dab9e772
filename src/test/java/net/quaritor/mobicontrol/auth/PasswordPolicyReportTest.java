package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.kickoff.EnrollmentStatus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.start.AgentStart;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The passcode payload's result on an enrolled, connected agent: while the device's password does not
 * meet the policy that "apply auth" applied, its report waits (the user has yet to act); once the user
 * sets a password that meets it (Android tells the agent's admin receiver), the server gets the
 * payload's success in the install status message (26).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyReportTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void thePayloadIsReportedOnceThePasswordMeetsThePolicy() throws Exception {
        ComponentName admin = agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActivePasswordSufficient(false);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // the server's configuration has reached the device: it is enrolled
            agent.get(EnrollmentStatus.class).onDeviceReady();

            SettingsStorage settings = agent.get(SettingsStorage.class);
            settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("1"));
            settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("6"));
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply auth"));
            agent.awaitPipeline();
            ShadowLooper.idleMainLooper();
            FeatureReportService reports = agent.get(FeatureReportService.class);
            assertTrue("the report waits for the user's password", reports.hasPending(FeatureType.AUTHENTICATION));

            shadowOf(dpm).setActivePasswordSufficient(true);
            new DeviceAdminAdapter().onReceive(agent.application(),
                    new Intent(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED).setComponent(admin));
            // the admin receiver passes on the last of a burst of changes, a moment later
            for (int i = 0; i < 200 && reports.hasPending(FeatureType.AUTHENTICATION); i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(50);
            }
            assertFalse(reports.hasPending(FeatureType.AUTHENTICATION));

            KeyValueStore report = null;
            for (int i = 0; i < 5 && report == null; i++) {
                List<String> sent = server.receive(26, new CommInstallStatusMsg(null)).getReportMessages();
                for (String message : sent) {
                    if (message.contains("apply auth")) {
                        report = new KeyValueStore(message);
                    }
                }
            }
            assertEquals("apply auth", report.getString("PayloadCmd"));
            assertEquals(ApplyResult.SUCCESS.getCode(), report.getInt("Error", -1));
            service.destroy();
        }
    }
}
