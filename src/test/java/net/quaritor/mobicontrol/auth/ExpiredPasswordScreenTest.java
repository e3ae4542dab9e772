package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Key;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.agent.EnrollmentManager;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.ui.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.auth.EnforcePasswordExpiredActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * An expired device password with a server's skip limit: the reminder opens the expired password
 * screen, which offers the skips left; "remind me later" uses one and sets the next reminder, which
 * opens nothing before the reminder interval is over, and after it opens the screen without the
 * skip once the skips are used up.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredPasswordScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The screen that the program started, if any, within a few seconds. */
    private Intent startedScreen(long waitMillis) throws InterruptedException {
        Application application = agent.application();
        long deadline = System.currentTimeMillis() + waitMillis;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(application).getNextStartedActivity();
            Thread.sleep(20);
        }
        return intent;
    }

    @Test
    public void theExpiredPasswordScreenOffersTheSkipsLeft() throws Exception {
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        // The start registers the reminder's receiver (and checks for an expired password) on the injector's
        // thread, after the injector is handed out: a broadcast sent before that reaches no receiver. That
        // thread runs its work in order, so a callback queued now runs after the start's.
        CountDownLatch started = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> started.countDown());
        assertTrue(started.await(20, TimeUnit.SECONDS));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() - 60_000L);
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "MaximumSkipsAllowed"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Auth", "ReminderIntervalInSec"), StorageValue.of(2L));

        // a reminder (as the alarm sends it)
        Intent reminderBroadcast = new Intent("com.net.soti.mobicontrol.auth.enforce.password.REMINDER")
                .addCategory("net.quaritor.mobicontrol");
        agent.application().sendBroadcast(reminderBroadcast);
        Intent screen = startedScreen(5_000);
        assertNotNull(screen);
        assertEquals(EnforcePasswordExpiredActivity.class.getName(), screen.getComponent().getClassName());

        ActivityController<EnforcePasswordExpiredActivity> controller =
                Robolectric.buildActivity(EnforcePasswordExpiredActivity.class, screen).setup();
        EnforcePasswordExpiredActivity activity = controller.get();
        assertTrue(((TextView) activity.findViewById(R.id.message_body)).getText().toString().contains(" 1 more "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remind_me_later_section).getVisibility());

        activity.findViewById(R.id.remind_me_later_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, agent.get(AuthPasswordExpiredStorage.class).getUsedSkips());
        ShadowAlarmManager alarms = shadowOf(agent.application().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertNotNull(reminder);

        // before the interval is over a reminder opens nothing
        agent.application().sendBroadcast(reminderBroadcast);
        assertNull(startedScreen(500));

        // the alarm set for the interval's end
        Thread.sleep(2_100);
        reminder.operation.send();
        screen = startedScreen(5_000);
        assertNotNull(screen);
        EnforcePasswordExpiredActivity again = Robolectric.buildActivity(EnforcePasswordExpiredActivity.class, screen)
                .setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.remind_me_later_section).getVisibility());
    }
}
