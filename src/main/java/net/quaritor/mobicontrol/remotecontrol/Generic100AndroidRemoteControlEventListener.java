/*
 * Asks for remote-control consent through a notification before falling back to the inherited
 * dialog. showYesNoDialog registers clickReceiver, posts a persistent notification, and blocks on
 * the shared lock until the receiver's notifyAll wakes it or the wait times out. It then removes
 * the notification and the receiver and returns the result of the parent's showYesNoDialog.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.ReceiverRegistrar;
import app.messagebox.MessageBoxManager;
import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;

import com.google.inject.Inject;

import eventlog.EventLogger;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Generic100AndroidRemoteControlEventListener extends DialogNotifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(Generic100AndroidRemoteControlEventListener.class);

    private static final int NOTIFICATION_ID = 43431;

    private final Context context;
    private final NotificationPresenter notifier;
    private final ReceiverRegistrar receiverRegistrar;
    private final Object lock = new Object();

    @Inject
    public Generic100AndroidRemoteControlEventListener(
            final EventLogger eventLogger,
            final MessageBoxManager messageBoxManager,
            final Context context,
            final NotificationPresenter notifier,
            final ReceiverRegistrar receiverRegistrar) {
        super(eventLogger, messageBoxManager);
        this.context = context;
        this.notifier = notifier;
        this.receiverRegistrar = receiverRegistrar;
    }

    /**
     * Runs when the ALLOW_RC_ACTION broadcast arrives and wakes any thread waiting on lock; it
     * passes no result back, so waking only ends the wait early.
     */
    private final BroadcastReceiver clickReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };

    @Override
    public int showYesNoDialog(final int sessionId, final String userName, final String sessionType, final int timeoutSec, final boolean isLongRunningTask) {
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
        receiverRegistrar.registerReceiver(context, clickReceiver,
                new IntentFilter("net.quaritor.mobicontrol.ALLOW_RC_ACTION"), Context.RECEIVER_NOT_EXPORTED);

        final Intent intent = new Intent(context, NotificationClickActivity.class);
        final NotificationData notification = new NotificationWithIntentBuilder(intent)
                .setTitle(sessionType)
                .setText(userName)
                .setId(NOTIFICATION_ID)
                .setPersistent()
                .setOnlyAlertOnce()
                .setVibrate()
                .build();
        // The third argument joins the title with the lowercased text, so session type "Remote
        // Control" and user "Admin" give "Remote Control - admin".
        notifier.show(R.drawable.ic_notification,
                notification, notification.getTitle() + " - " + notification.getText().toLowerCase());
        try {
            synchronized (lock) {
                lock.wait(timeoutSec);
            }
        } catch (InterruptedException e) {
            LOGGER.error("Thread interrupted during waiting for a broadcast from NotificationClickReceiver", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here and callers can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            // The finally block removes the notification and the receiver whether the wait ended
            // by notify, by timeout or by interruption.
            notifier.cancel(NOTIFICATION_ID);
            context.unregisterReceiver(clickReceiver);
        }
        return super.showYesNoDialog(sessionId, userName, sessionType, timeoutSec, isLongRunningTask);
    }
}
