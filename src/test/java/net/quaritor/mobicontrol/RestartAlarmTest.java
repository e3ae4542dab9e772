package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.agent.EnrollmentManager;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.concurrent.TimeUnit;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.service.RestartServiceListener;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The control service's restart alarm: the start (post_startup) sets it five minutes ahead; when it
 * goes off its receiver (in the manifest) asks the control service to check its settings and
 * connect, and sets the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class RestartAlarmTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ShadowAlarmManager.ScheduledAlarm restartAlarm() {
        AlarmManager alarms = (AlarmManager) agent.application().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && RestartServiceListener.AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theRestartAlarmConnectsTheEnrolledAgentAndIsSetAgain() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            SettingsStorage settings = agent.get(SettingsStorage.class);
            settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(server.address()));
            settings.setValue(SettingsKey.of("Comm", "TLS"), StorageValue.of(false));
            agent.get(ConnectionSettings.class).setDeviceName("restart alarm device");
            agent.get(EnrollmentManager.class).setConfigReceived(true);
            ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

            for (int i = 0; i < 400 && restartAlarm() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            ShadowAlarmManager.ScheduledAlarm alarm = restartAlarm();
            assertNotNull(alarm);
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
            assertTrue(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() > TimeUnit.MINUTES.toMillis(4));

            // The control service commands the start sent so far are passed over.
            agent.awaitPipeline();
            Application application = agent.application();
            ShadowLooper.idleMainLooper();
            while (shadowOf(application).getNextStartedService() != null) {
                ShadowLooper.idleMainLooper();
            }

            AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            shadowOf(alarms).fireAlarm(alarm);
            ShadowLooper.idleMainLooper();
            Intent command = shadowOf(application).getNextStartedService();
            assertNotNull(command);
            assertEquals("CHECK_SETTINGS_AND_CONNECT", command.getStringExtra("params"));

            ServiceController<AndroidMobiControlService> service =
                    Robolectric.buildService(AndroidMobiControlService.class, command).create().startCommand(0, 1);
            server.accept();
            ServerCheckInTest.await(agent.get(communication.ConnectionController.class)::isConnected);

            ShadowAlarmManager.ScheduledAlarm next = restartAlarm();
            assertNotNull(next);
            assertNotSame(alarm, next);
            service.destroy();
        }
    }
}
