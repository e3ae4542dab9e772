/*
 * Schedules the one-shot expired-password reminder alarm and receives it. scheduleReminder builds
 * a fresh PendingIntent and sets an inexact alarm on elapsed-realtime time. cancelReminder cancels
 * the most recently built PendingIntent. registerReceiver listens for the same action and category
 * and runs the given callback.
 */
package net.quaritor.mobicontrol.auth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import kotlin.jvm.functions.Function0;

import net.quaritor.mobicontrol.auth.receiver.EnforcePasswordReminderBroadcastReceiver;

import kotlin.Unit;

public final class AuthPasswordExpiredReminderScheduler {
    private static final String ENFORCE_PASSWORD_REMINDER_ACTION = "com.net.soti.mobicontrol.auth.enforce.password.REMINDER";
    public static final Companion Companion = new Companion();
    /**
     * The alarm may fire at any point up to 5 s after the trigger time.
     */
    private static final long WINDOW_LENGTH_MILLIS = 5000;
    private final Context context;
    private final AlarmManager alarmManager;
    private final ReceiverRegistrar broadcastReceiverRegistrar;
    private PendingIntent pendingIntent;

    @Inject
    public AuthPasswordExpiredReminderScheduler(Context context, AlarmManager alarmManager, ReceiverRegistrar broadcastReceiverRegistrar) {
        this.context = context;
        this.alarmManager = alarmManager;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
        // Built at construction so cancelReminder has an intent to cancel even before any reminder
        // is scheduled.
        this.pendingIntent = pendingIntent();
    }

    private final PendingIntent pendingIntent() {
        // Request code 0 and the fixed action and category make every instance match one another
        // and the receiver's filter. FLAG_CANCEL_CURRENT cancels any earlier matching
        // PendingIntent, and FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent pIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(ENFORCE_PASSWORD_REMINDER_ACTION).addCategory("net.quaritor.mobicontrol"), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pIntent;
    }

    public final void cancelReminder() {
        this.alarmManager.cancel(this.pendingIntent);
    }

    public final void registerReceiver(Function0<Unit> onReceive) {
        IntentFilter filter = new IntentFilter(ENFORCE_PASSWORD_REMINDER_ACTION);
        filter.addCategory("net.quaritor.mobicontrol");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which includes the
        // app's own alarm PendingIntent.
        this.broadcastReceiverRegistrar.registerReceiver(this.context, new EnforcePasswordReminderBroadcastReceiver(onReceive), filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public final void scheduleReminder(long millis) {
        // The new intent cancels the previous one, so the field must hold the latest one for
        // cancelReminder to match. Example: millis 600000 triggers at elapsedRealtime + 600000,
        // within a 5000 ms window. ELAPSED_REALTIME does not wake the device.
        this.pendingIntent = pendingIntent();
        this.alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + millis, WINDOW_LENGTH_MILLIS, this.pendingIntent);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
