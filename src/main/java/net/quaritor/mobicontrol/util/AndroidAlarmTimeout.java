/*
 * Runs one-shot timeouts on AlarmManager, delivered as package-scoped broadcasts whose action is
 * the ALARM_TIMEOUT_ prefix plus the caller's action. start registers a receiver for that action
 * in receivers and then sets the alarm. When the broadcast arrives, the receiver unregisters
 * itself and calls the listener. cancel removes the receiver and cancels the matching alarm. Each
 * action has at most one receiver at a time, since start replaces the earlier one.
 */
package net.quaritor.mobicontrol.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import app.util2.AlarmSetter;
import app.util2.LoggerProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

public final class AndroidAlarmTimeout implements AlarmTimeout {
    private final Context context;
    private final AlarmManager alarmManager;
    private final AlarmSetter alarmManagerSetter;
    private final ReceiverRegistrar broadcastReceiverRegistrar;
    /**
     * Built from the package name, so package p gives "p.permission.RECEIVE_ALARMS"; it is handed
     * to the registrar with every receiver.
     */
    private final String permission;

    /**
     * Maps each caller action to its live receiver; the entry is removed whenever that receiver is
     * unregistered.
     */
    private final Map<String, BroadcastReceiver> receivers;

    @Inject
    public AndroidAlarmTimeout(Context context, AlarmManager alarmManager, AlarmSetter alarmManagerSetter, ReceiverRegistrar broadcastReceiverRegistrar) {
        this.context = context;
        this.alarmManager = alarmManager;
        this.alarmManagerSetter = alarmManagerSetter;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
        this.permission = context.getPackageName() + ".permission.RECEIVE_ALARMS";
        this.receivers = new LinkedHashMap<>();
    }
    /**
     * Each call uses the same context, request code 0, action and package, so cancel builds a
     * PendingIntent that matches the one start scheduled.
     */
    private final PendingIntent createPendingIntent(String action) {
        return PendingIntent.getBroadcast(
                context,
                0,
                new Intent("net.quaritor.mobicontrol.util.ALARM_TIMEOUT_" + action).setPackage(this.context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE
        );
    }
    /**
     * Does nothing for an action with no registered receiver.
     */
    private final void unregister(String action) {
        if (this.receivers.containsKey(action)) {
            LoggerProvider.getLogger().debug("unregister the broadcastReceiver");
            this.context.unregisterReceiver(this.receivers.get(action));
            this.receivers.remove(action);
        }
    }
    public static final void unregisterAction(AndroidAlarmTimeout androidAlarmTimeout, String action) {
        androidAlarmTimeout.unregister(action);
    }
    @Override // net.quaritor.mobicontrol.util.AlarmTimeout
    public void cancel(String action) {
        unregister(action);
        this.alarmManager.cancel(createPendingIntent(action));
    }

    @Override // net.quaritor.mobicontrol.util.AlarmTimeout
    public void start(final long delayMillis, final AlarmTimeout.TimeoutListener listener, final String action) {
        // Drops any receiver left from an earlier start of the same action before the new one is
        // put in the map.
        unregister(action);
        receivers.put(
                action,
                new BroadcastReceiverWrapper() {
                    @Override
                    public void onProcess(Context context, Intent intent) {
                        if (Objects.equals(intent.getAction(), "net.quaritor.mobicontrol.util.ALARM_TIMEOUT_" + action)) {
                            // Unregisters before calling the listener, so the timeout fires only
                            // once and the listener may start the same action again.
                            unregisterAction(AndroidAlarmTimeout.this, action);
                            listener.onTimeout();
                        }
                    }
                }
        );
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.quaritor.mobicontrol.util.ALARM_TIMEOUT_" + action);
        LoggerProvider.getLogger().debug("register the broadcastReceiver");
        this.broadcastReceiverRegistrar.registerReceiverWithHandler(
                context,
                receivers.get(action),
                intentFilter,
                permission,
                null,
                4
        );
        AlarmSetter alarmSetter = alarmManagerSetter;
        // The trigger time is on the elapsed-realtime clock: 1,000,000 ms since boot plus a 5,000
        // ms delay gives 1,005,000.
        long elapsedRealtime = SystemClock.elapsedRealtime() + delayMillis;
        PendingIntent pendingIntent = createPendingIntent(action);
        alarmSetter.scheduleAlarm(2, elapsedRealtime, pendingIntent);
    }
}
