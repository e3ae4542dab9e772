/*
 * Runs a repeating reminder alarm for pending actions. scheduleNextCheck reads the delay from
 * settings on first use, sets a wakeup alarm that broadcasts NAGGER_ACTION back to this receiver,
 * and then shortens the delay by a minute, down to a three-minute floor. Each delivery reaches
 * onProcess, which reminds the user while actions are pending, resets the delay to 15 minutes when
 * none are, schedules the next alarm and stores the shortened delay under policy/nagging_interval.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import app.pending.PendingActionManager;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Nagger extends BroadcastReceiverWrapper {
    static final int DECREASE_INTERVAL = 60 * 1000; // 1 min
    /**
     * Floor for the reminder delay; decreaseInterval never leaves the delay below this value.
     */
    static final int MINIMUM_INTERVAL = 3 * 60 * 1000; // 3 min
    /**
     * Delay used when no integer is stored under the policy/nagging_interval key, and after a run
     * that finds no pending actions.
     */
    static final int INITIAL_INTERVAL = 15 * 60 * 1000; // 15 min
    /**
     * Width of the delivery window passed to setWindow, so the alarm fires between the target time
     * and five seconds after it.
     */
    static final long FIVE_SECONDS = 5000L;
    static final String NAGGING_INTERVAL = "nagging_interval";
    static final int ONE_MINUTE = 60 * 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(Nagger.class);
    private static final String NAGGER_ACTION = "net.quaritor.mobicontrol.policy.messagebus.NAGGER";
    private static final String POLICY_CHECK = "policy";

    private final AlarmManager alarmManager;
    private final PendingActionManager pendingActionManager;
    private final SettingsStorage settingsStorage;

    private final Intent schedulingIntent;

    private PendingIntent pendingIntent;

    /**
     * Delay in milliseconds for the next alarm; zero means it has not been loaded yet, which makes
     * scheduleNextCheck read it from settings.
     */
    private int annoyInterval;
    /**
     * Set once an alarm has been scheduled, so that cancel only calls AlarmManager when there is a
     * PendingIntent to cancel.
     */
    private boolean isPendingIntentActive;

    @Inject
    public Nagger(final AlarmManager alarmManager, final PendingActionManager pendingActionManager,
                  final SettingsStorage settingsStorage) {
        Preconditions2.checkNotNullWithMessage(pendingActionManager,
                "pendingActionManager parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(alarmManager,
                "alarmManager parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(settingsStorage,
                "settingsStorage parameter can't be null.");
        this.alarmManager = alarmManager;
        this.pendingActionManager = pendingActionManager;
        this.settingsStorage = settingsStorage;
        // The same intent is reused for every alarm; its action matches the filter from
        // getIntentFilter, so the alarm reaches this receiver once it is registered with that
        // filter.
        schedulingIntent = new Intent(NAGGER_ACTION);
    }

    /**
     * Shortens the delay by one minute with a three-minute floor. For example, 15 min becomes 14
     * and 4 becomes 3, while 3 would become 2 and is clamped back to 3. A delay of one minute or
     * less jumps straight to 3.
     */
    private void decreaseInterval() {
        if (annoyInterval > ONE_MINUTE) {
            annoyInterval -= ONE_MINUTE;
            if (annoyInterval < MINIMUM_INTERVAL) {
                annoyInterval = MINIMUM_INTERVAL;
            }
        } else {
            annoyInterval = MINIMUM_INTERVAL;
        }
    }

    private int getAnnoyInterval() {
        // Stores the loaded value in the field as well as returning it, and falls back to 15
        // minutes when no integer is stored.
        annoyInterval = settingsStorage.getValue(SettingsKey.of(POLICY_CHECK, NAGGING_INTERVAL)).asInteger().or(INITIAL_INTERVAL);
        LOGGER.debug("loaded interval: {}", annoyInterval);
        return annoyInterval;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter activationFilter = new IntentFilter();
        activationFilter.addAction(NAGGER_ACTION);
        activationFilter.addCategory("net.quaritor.mobicontrol");
        return activationFilter;
    }

    private void requestUserAction() {
        // With actions waiting, the user is reminded; with none, the delay resets to 15 minutes,
        // so the next scheduled alarm starts the countdown over.
        if (!pendingActionManager.getAllActions2().isEmpty()) {
            pendingActionManager.remindUser();
        } else {
            LOGGER.debug("No actions pending.");
            annoyInterval = INITIAL_INTERVAL;
        }
    }

    public void cancel() {
        if (isPendingIntentActive) {
            alarmManager.cancel(pendingIntent);
            isPendingIntentActive = false;
        }
        LOGGER.debug("alarm cancelled");
    }

    /**
     * The order matters: the reminder may reset the delay, scheduling uses the delay and then
     * shortens it, and the shortened value is what gets stored. For example, after a run with no
     * pending actions, the alarm is set 15 minutes out and 14 minutes is saved.
     */
    @Override
    public void onProcess(Context context, Intent intent) {
        requestUserAction();

        LOGGER.debug("Scheduling next run for {}", this.getClass().getName());
        scheduleNextCheck(context);

        LOGGER.debug("Saving interval: {}", annoyInterval);
        settingsStorage.setValue(SettingsKey.of(POLICY_CHECK, NAGGING_INTERVAL), StorageValue.of(annoyInterval));
    }

    public void scheduleNextCheck(Context context) {
        if (annoyInterval == 0) {
            annoyInterval = getAnnoyInterval();
        }

        LOGGER.debug("Setting up a new reminding event in {} minutes", annoyInterval / ONE_MINUTE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent, so only one
        // nag alarm is outstanding. FLAG_ONE_SHOT lets it be used once, and each run sets a new
        // one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, schedulingIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This is an elapsed-realtime wakeup alarm: it counts time spent asleep, wakes the device,
        // and fires within five seconds after now plus the current delay.
        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + annoyInterval, FIVE_SECONDS, pendingIntent);
        isPendingIntentActive = Optional.fromNullable(pendingIntent).isPresent();
        // The delay is shortened only after the alarm is set, so this alarm uses the old value and
        // the next run uses the shorter one.
        decreaseInterval();
    }
}
