package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.shareddevice.SharedDeviceConstants;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * A shared device whose settings sign an idle user out (SharedDevice InactivityLogout, minutes; fully managed
 * device, SharedTordaRiaTimer): with a user signed in, the screen going off sets an alarm for that time, the
 * screen coming on before it cancels it; when the alarm goes off with the screen still off, the user is signed
 * out for inactivity (the reason waits to be sent while there is no server connection).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceInactivityLogoutTest {
    private static final String ALARM = "net.quaritor.mobicontrol.util.ALARM_TIMEOUT_SHARED_DEVICE_INACTIVITY_LOGOUT";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anIdleSharedUserIsSignedOut() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SharedDevice", "InactivityLogout"), StorageValue.of(5));
        // the server signs a user in: the login state comes with the configuration it writes
        settings.setValue(SettingsKey.of("SharedDevice", "UserLoggedIn"), StorageValue.of(1));
        agent.get(MessageBus.class).sendMessage(Message2.create(SharedDeviceConstants.MessageNames.CONFIGURATION_WRITTEN));
        ShadowLooper.idleMainLooper();
        assertTrue(agent.get(SharedDeviceManager.class).isLoggedInAsSharedUser());

        long offAt = SystemClock.elapsedRealtime();
        screen(false, Intent.ACTION_SCREEN_OFF);
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm(true);
        assertEquals(offAt + TimeUnit.MINUTES.toMillis(5), alarm.getTriggerAtMs(), 1_000);

        screen(true, Intent.ACTION_SCREEN_ON);
        assertNull(awaitAlarm(false));
        assertEquals("", logoutReason(settings, ""));

        screen(false, Intent.ACTION_SCREEN_OFF);
        awaitAlarm(true).operation.send();
        assertEquals("SharedTordaRia", logoutReason(settings, "SharedTordaRia"));
    }

    /** Android's broadcast, as the receiver registered at start queues it for BroadcastService. */
    private void screen(boolean on, String action) {
        Context context = agent.application();
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, new Intent(action));
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
        ShadowLooper.idleMainLooper();
    }

    /** Waits (up to 20 s) until the inactivity alarm is set (or gone), and returns it. */
    private ShadowAlarmManager.ScheduledAlarm awaitAlarm(boolean set) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(agent.application().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (int i = 0; i < 400; i++) {
            found = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.operation != null && ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    found = alarm;
                }
            }
            if ((found != null) == set) {
                break;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        if (set) {
            assertNotNull("the inactivity alarm", found);
        }
        return found;
    }

    private static String logoutReason(SettingsStorage settings, String expected) throws InterruptedException {
        SettingsKey key = SettingsKey.of("SharedDevice", "LogoutReason");
        for (int i = 0; i < 400 && !expected.equals(settings.getValue(key).getString().or("")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return settings.getValue(key).getString().or("");
    }
}
