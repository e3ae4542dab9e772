package app.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.SystemClock;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceConstants;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * A multi-user shared device whose settings end each session after a time (SharedDevice AutoLogout, minutes;
 * fully managed device, SharedDeviceAutoLogout): the server's sign-in of a native user sets an alarm for that
 * time, and when it goes off the user is signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceAutoLogoutTest {
    private static final String ALARM = "net.quaritor.mobicontrol.util.ALARM_TIMEOUT_SHARED_DEVICE_AUTO_LOGOUT";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aNativeUsersSessionEndsAfterTheAutoLogoutTime() throws Exception {
        List<String> logouts = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe(SharedDeviceConstants.MessageNames.USER_LOGOUT, message -> logouts.add("logout"));
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SharedDevice", "SsoAuthAppType"), StorageValue.of(2));
        settings.setValue(SettingsKey.of("SharedDevice", "AutoLogout"), StorageValue.of(30));

        // the server signs a user in: the login state comes with the configuration it writes
        long signedInAt = SystemClock.elapsedRealtime();
        settings.setValue(SettingsKey.of("SharedDevice", "UserLoggedIn"), StorageValue.of(1));
        bus.sendMessage(Message2.create(SharedDeviceConstants.MessageNames.CONFIGURATION_WRITTEN));
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm();
        assertEquals(signedInAt + TimeUnit.MINUTES.toMillis(30), alarm.getTriggerAtMs(), 1_000);
        assertEquals(List.of(), logouts);

        alarm.operation.send();
        for (int i = 0; i < 400 && logouts.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(List.of("logout"), logouts);
    }

    /** Waits (up to 20 s) until the auto logout alarm is set, and returns it. */
    private ShadowAlarmManager.ScheduledAlarm awaitAlarm() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(agent.application().getSystemService(AlarmManager.class));
        for (int i = 0; i < 400; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.operation != null && ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    return alarm;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("the auto logout alarm", null);
        return null;
    }
}
