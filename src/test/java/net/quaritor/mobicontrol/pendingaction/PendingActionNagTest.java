package net.quaritor.mobicontrol.pendingaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import app.pending.PendingActionManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The nagger's reminders while a pending action waits (an "uninstall PKG" on the plain device):
 * the start sets the first one, and each reminder (or features' apply) sets the next one a minute sooner, down to three minutes, and stays there; once
 * nothing is pending the next reminder is fifteen minutes away again, and the interval after it
 * is what is kept in the settings for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActionNagTest {
    private static final String NAGGER = "net.quaritor.mobicontrol.policy.messagebus.NAGGER";
    private static final long MINUTE = 60_000L;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void eachReminderComesSoonerDownToThreeMinutes() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        PendingActionScreenTest.pendUninstall(agent);

        // the start sets the first reminder at fifteen minutes; entering user mode (the features' apply,
        // on the bus's thread) sets it again, a minute sooner
        long wait = nextReminder().triggerAtTime - SystemClock.elapsedRealtime();
        for (int i = 0; i < 400 && wait != 14 * MINUTE; i++) {
            Thread.sleep(50);
            wait = nextReminder().triggerAtTime - SystemClock.elapsedRealtime();
        }
        assertEquals(14 * MINUTE, wait);
        for (int round = 0; round < 14; round++) {
            long next = remindAndTakeNextWait();
            assertEquals("round " + round, Math.max(3 * MINUTE, wait - MINUTE), next);
            wait = next;
        }
        assertEquals(3 * MINUTE, wait);

        // nothing pending: the next reminder is fifteen minutes away, and fourteen are kept for the one after
        String id = pendingActions.getAllActions2().get(0).getId();
        assertEquals(ScriptResult.OK, scripts.execute("__pendingaction delete " + id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15 * MINUTE, remindAndTakeNextWait());
        assertEquals(Integer.valueOf((int) (14 * MINUTE)), agent.get(SettingsStorage.class)
                .getValue(SettingsKey.of("policy", "nagging_interval")).asInteger().orNull());
    }

    /** The alarm fires (Android sends its intent to the nagger); answers the wait until the next one. */
    private long remindAndTakeNextWait() throws Exception {
        nextReminder().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return nextReminder().triggerAtTime - SystemClock.elapsedRealtime();
    }

    private ShadowAlarmManager.ScheduledAlarm nextReminder() {
        AlarmManager alarms = (AlarmManager) agent.application().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm nag = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && NAGGER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                nag = alarm;
            }
        }
        assertNotNull("the nagger's alarm", nag);
        return nag;
    }
}
