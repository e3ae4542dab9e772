package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The password expiry checks on the plain device (PasswordExpirationModule, run by the policy
 * check registrar): each check is an alarm for its action; when it fires with the device admin on,
 * an expiring or expired password becomes a pending action, which goes once the password is
 * valid again; each check sets its next alarm, sooner as the expiry draws near.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordExpiryCheckTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private Intent alarmFor(String action) {
        AlarmManager alarms = (AlarmManager) agent.application().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return shadowOf(alarm.operation).getSavedIntent();
            }
        }
        return null;
    }

    private void fire(String action) {
        Intent alarm = alarmFor(action);
        assertNotNull(action, alarm);
        shadowOf(alarms()).getScheduledAlarms().clear();
        agent.application().sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();
        assertNotNull("next check of " + action, alarmFor(action));
    }

    /** The next check of the action is set for about the given time from now (the alarm's window is 5 s). */
    private void assertNextCheckIn(String action, long millis) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                long in = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
                assertTrue(action + " in " + in + " ms", Math.abs(in - millis) < TimeUnit.MINUTES.toMillis(1));
                return;
            }
        }
        throw new AssertionError("no next check of " + action);
    }

    private AlarmManager alarms() {
        return (AlarmManager) agent.application().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void expiringAndExpiredPasswordsBecomePendingActions() {
        ComponentName admin = agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        PendingActionManager pending = agent.get(PendingActionManager.class);
        // The alarms reach only receivers of the agent's own alarm permission, which it holds.
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");

        // Two and a half days left: within the default warning window of seven days.
        shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(60));
        fire(ExpiringPasswordPolicyChecker.INTENT_ACTION);
        assertTrue(pending.hasActionsOfType(PendingActionType.PASSWORD_EXPIRING));
        // The reminders come more often as the day draws near: every 2 hours below 3 days left,
        // every 15 minutes at one day or less, daily before.
        assertNextCheckIn(ExpiringPasswordPolicyChecker.INTENT_ACTION, TimeUnit.HOURS.toMillis(2));
        shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(36));
        fire(ExpiringPasswordPolicyChecker.INTENT_ACTION);
        assertNextCheckIn(ExpiringPasswordPolicyChecker.INTENT_ACTION, TimeUnit.MINUTES.toMillis(15));
        shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(132));
        fire(ExpiringPasswordPolicyChecker.INTENT_ACTION);
        assertTrue(pending.hasActionsOfType(PendingActionType.PASSWORD_EXPIRING));
        assertNextCheckIn(ExpiringPasswordPolicyChecker.INTENT_ACTION, TimeUnit.DAYS.toMillis(1));
        fire(ExpiredPasswordPolicyChecker.INTENT_ACTION);
        assertFalse(pending.hasActionsOfType(PendingActionType.PASSWORD_EXPIRED));

        shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        fire(ExpiredPasswordPolicyChecker.INTENT_ACTION);
        assertTrue(pending.hasActionsOfType(PendingActionType.PASSWORD_EXPIRED));

        // A new password: both actions go at the next checks.
        shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        fire(ExpiredPasswordPolicyChecker.INTENT_ACTION);
        fire(ExpiringPasswordPolicyChecker.INTENT_ACTION);
        assertFalse(pending.hasActionsOfType(PendingActionType.PASSWORD_EXPIRED));
        assertFalse(pending.hasActionsOfType(PendingActionType.PASSWORD_EXPIRING));
    }
}
