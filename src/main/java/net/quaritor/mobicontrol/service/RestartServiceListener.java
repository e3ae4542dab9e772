/*
 * On the post_startup lifecycle message, schedules a one-shot alarm about five minutes ahead. When
 * the alarm fires, AlarmReceiver sends CHECK_SETTINGS_AND_CONNECT to the service and schedules the
 * next alarm, forming a self-renewing chain. The subscriber instance and the static receiver share
 * the static scheduleAlarm and its timing constants.
 */
package net.quaritor.mobicontrol.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.inject.Inject;

import app.control.MessageType;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Listens for events on lifecycle message bus to start monitoring alarm.
 */
@Subscriber
public class RestartServiceListener {

    private static final Logger logger = LoggerFactory.getLogger(RestartServiceListener.class);

    /**
     * With the 5-minute delay below, the alarm may fire anywhere from 5:00 to 5:05 after
     * scheduling, which lets the system batch it.
     */
    private static final long alarmWindowMillis = TimeUnit.SECONDS.toMillis(5);
    private static final long alarmDelayMillis = TimeUnit.MINUTES.toMillis(5);

    private final Context context;

    @Inject
    public RestartServiceListener(Context context) {
        this.context = context;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        logger.debug("Lifecycle message received");
        scheduleAlarm(context);
    }

    public static class AlarmReceiver extends BroadcastReceiverWrapper {
        @Override
        public void onProcess(Context context, Intent intent) {
            logger.debug("Alarm triggered");
            ServiceCommandHandler.startServiceCommand(context, MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            // Each alarm is one-shot, so without this call only a single check would follow
            // startup.
            rescheduleAlarm(context);
        }
    }

    private static void rescheduleAlarm(Context context) {
        scheduleAlarm(context);
    }

    private static void scheduleAlarm(Context context) {
        logger.debug("Scheduling alarm");
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with the same receiver intent plus FLAG_CANCEL_CURRENT cancels any
        // earlier PendingIntent, so repeated post_startup messages replace the pending alarm
        // instead of stacking alarms.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        // ELAPSED_REALTIME counts time since boot and does not wake the device; an alarm that
        // comes due during sleep is delivered at the next wake.
        alarms.setWindow(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmDelayMillis, alarmWindowMillis, alarmIntent);
        logger.debug("Alarm scheduled");
    }
}
