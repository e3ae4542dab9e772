/*
 * Arms Android alarms for schedules and delivers each firing to a broadcast receiver registered
 * for that schedule alone. onSuccess or onFailure wraps the listener and calls addSchedule, which
 * drops any earlier registration for the id, registers a ScheduleReceiver, records it and calls
 * store to compute the next time and arm a PendingIntent. On each firing the receiver notifies the
 * listener and calls store again, so recurring schedules re-arm one occurrence at a time. The
 * receivers HashMap is touched only inside methods synchronized on this instance.
 */
package net.quaritor.mobicontrol.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PatternMatcher;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import app.schedule.Installable;
import app.schedule.InstallStorage;
import app.schedule.Schedule;
import app.schedule.SystemClock2;

import app.util2.AlarmSetter;
import app.util2.DateUtils2;
import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmScheduler implements InstallStorage {
    public static final String ACTION_PREFIX = "net.quaritor.mobicontrol.schedule.ACTION";

    private static final long TIMEOUT_MILLIS = 5000;

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmScheduler.class);

    private final AlarmManager alarmManager;
    private final SystemClock2 clock;
    private final Executor executor;
    private final Context context;
    /**
     * Receivers keyed by schedule id; an entry here is what exists reports and what
     * ScheduleReceiver checks before re-arming.
     */
    private final Map<String, ScheduleReceiver> receivers = new HashMap<>();
    private final AlarmSetter alarmSetter;
    /**
     * Latest PendingIntent armed for each id, kept so remove can cancel it.
     */
    private final Map<String, PendingIntent> pendingIntents = new ConcurrentHashMap<>();
    private final String receivePermission;
    private final ReceiverRegistrar receiverRegistrar;

    @Inject
    public AlarmScheduler(
            final Context context,
            final AlarmManager alarmManager,
            final SystemClock2 clock,
            final Executor executor,
            final AlarmSetter alarmSetter,
            final ReceiverRegistrar receiverRegistrar) {
        this.context = context;
        this.alarmManager = alarmManager;
        this.clock = clock;
        this.executor = executor;
        this.alarmSetter = alarmSetter;
        this.receiverRegistrar = receiverRegistrar;
        // Permission a broadcaster must hold for these receivers to accept its intent, for example
        // com.example.app gives com.example.app.permission.RECEIVE_ALARMS.
        this.receivePermission = context.getPackageName() + ".permission.RECEIVE_ALARMS";
    }

    private synchronized void addSchedule(final Schedule schedule, final Installable listener) {
        // Re-adding an id replaces the old entry: its alarm is cancelled, its receiver
        // unregistered and its listener told onRemoved first.
        if (exists(schedule.getId())) {
            remove(schedule.getId());
        }

        final ScheduleReceiver receiver = this.createReceiver(schedule, listener);
        final IntentFilter intentFilter = createIntentFilter(schedule.getId());
        receiverRegistrar.registerReceiverWithHandler(context, receiver, intentFilter, receivePermission, null, Context.RECEIVER_EXPORTED);
        Preconditions2.checkArgument(receivers.get(schedule.getId()) == null,
                String.format("Schedule already added [%s]", schedule.getId()));
        // The receiver must be recorded before store runs, since store begins by calling exists
        // for this id.
        receivers.put(schedule.getId(), receiver);

        this.store(schedule);
    }

    private static IntentFilter createIntentFilter(final String scheduleId) {
        // The action embeds the id, for example ACTION_PREFIX + "daily", matching the action built
        // in createPendingIntent, so each receiver hears only its own schedule's alarm.
        final IntentFilter intentFilter = new IntentFilter(AlarmScheduler.ACTION_PREFIX + scheduleId);
        intentFilter.addDataScheme("schedule");
        intentFilter.addDataPath(scheduleId, PatternMatcher.PATTERN_LITERAL);
        intentFilter.addCategory("net.quaritor.mobicontrol");
        return intentFilter;
    }

    /**
     * Removes every schedule whose id starts with the given prefix.
     */
    @Override
    public synchronized void markPending(final String idPrefix) {
        // Ids are collected first because remove takes entries out of receivers, which would break
        // iteration over its key set. An empty prefix matches every id and removes all schedules.
        List<String> toBeDeleted = new ArrayList<>();
        for (String id : receivers.keySet()) {
            if (id.startsWith(idPrefix)) {
                toBeDeleted.add(id);
            }
        }

        for (String id : toBeDeleted) {
            remove(id);
        }
    }

    @Override
    public synchronized void store(final Schedule schedule) {
        Preconditions2.checkNotNullWithMessage(exists(schedule.getId()),
                String.format("[%s]receiver should be active", schedule.getId()));

        final long currentTime = clock.now();

        if (schedule.hasNextTime(currentTime)) {
            final long nextTime = schedule.getNextTime(currentTime);
            // RTC_WAKEUP wakes the device at nextTime; RTC waits until the device is next awake.
            final int type = schedule.shouldWakeUp() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
            final PendingIntent pending = createPendingIntent(schedule.getId());

            pendingIntents.put(schedule.getId(), pending);
            LOGGER.debug("Next time:{},id:{}", DateUtils2.formatDate(new Date(nextTime)), schedule.getId());
            LOGGER.debug("- current time [{}][{}]", currentTime, new Date(currentTime));
            LOGGER.debug("- add next schedule for [{}] scheduled to [{}][{}]", schedule.getId(), nextTime, new Date(nextTime));
            alarmSetter.scheduleAlarm(type, nextTime, pending);
        } else {
            LOGGER.debug("nothing to schedule");
        }
    }

    @Override
    public synchronized void onSuccess(final Schedule schedule, final Installable listener) {
        // Successful schedules get callbacks on the executor, with exceptions caught and logged
        // inside the executed task.
        addSchedule(schedule, new ExecutorScheduleListener(executor, new SafeScheduleListener(listener)));
    }

    @Override
    public synchronized void onFailure(final Schedule schedule, final Installable listener) {
        // Failed schedules still get a receiver, but callbacks run on the delivering thread,
        // guarded only against exceptions.
        addSchedule(schedule, new SafeScheduleListener(listener));
    }

    @Override
    public synchronized boolean exists(final String id) {
        return receivers.get(id) != null;
    }

    ScheduleReceiver createReceiver(final Schedule schedule, final Installable listener) {
        return new ScheduleReceiver(schedule, listener, this);
    }

    PendingIntent createPendingIntent(final String id) {
        final Intent intent = new Intent(AlarmScheduler.ACTION_PREFIX + id);
        intent.setData(Uri.parse("schedule://" + id));
        intent.addCategory("net.quaritor.mobicontrol");

        // Request code 0 is shared, but action and data differ per id, so each id gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing one, FLAG_ONE_SHOT lets it fire
        // once, FLAG_IMMUTABLE keeps senders from altering it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public synchronized void remove(final String id) {
        LOGGER.debug("- remove schedule for [{}]", id);

        // Each step is skipped when there is nothing to cancel or unregister, so removing an
        // unknown or already removed id does nothing.
        final PendingIntent intent = pendingIntents.remove(id);
        if (intent != null) {
            alarmManager.cancel(intent);
        }

        final ScheduleReceiver receiver = receivers.remove(id);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver.onRemove();
        }
    }
}
