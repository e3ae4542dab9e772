package wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The wake-up that __wake_schedule installs: when its alarm goes off, the device is woken and held
 * awake for the hold the command gave (in seconds), at most 20 s.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTriggerTest {
    private static final String ALARM = "net.quaritor.mobicontrol.schedule.ACTIONwakeup.WakeScheduleCommand.schedule";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAlarmHoldsTheDeviceAwakeForTheHold() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("__wake_schedule now never 60 8"));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("wakeup.WakeLockHolder.full", shadowOf(lock).getTag());

        fire();
        awaitHeld(lock);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        assertTrue("held for the 8 s hold", lock.isHeld());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertFalse("let go after it", lock.isHeld());

        // a hold of a minute is cut to 20 s
        assertEquals(ScriptResult.OK, scripts.execute("__wake_schedule now never 60 60"));
        fire();
        awaitHeld(lock);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(19));
        assertTrue(lock.isHeld());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertFalse(lock.isHeld());
    }

    private void fire() throws Exception {
        AlarmManager alarms = (AlarmManager) agent.application().getSystemService(Context.ALARM_SERVICE);
        PendingIntent wake = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                wake = alarm.operation;
            }
        }
        assertNotNull("the wake-up's alarm", wake);
        wake.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitHeld(PowerManager.WakeLock lock) throws InterruptedException {
        for (int i = 0; i < 400 && !lock.isHeld(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("woken", lock.isHeld());
    }
}
