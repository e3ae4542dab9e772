/*
 * Delivers geofence alerts and keeps the ones that fail for later. handleAlert sends a new alert
 * at once and stores it if sending fails. Each device-ready message triggers a pass that resends
 * stored alerts and removes those that go through.
 */
package geofence;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import comm.messages.CommMessageSender;

@Subscriptions({
        @Subscription(value = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")
})
public class PendingAlertProcessor implements MessageReceiver {
    private final ConnectionSettings deviceInfo;
    private final CommMessageSender notificationSender;
    private final GeofenceAlertStore alertStore;

    @Inject
    public PendingAlertProcessor(final ConnectionSettings deviceInfo,
                                 final CommMessageSender notificationSender,
                                 final GeofenceAlertStore alertStore) {
        this.deviceInfo = deviceInfo;
        this.notificationSender = notificationSender;
        this.alertStore = alertStore;
    }
    
    private boolean trySend(final GeofenceAlert alert) {
        // An absent device id is passed on as null.
        return notificationSender.send(alert.toNotification(deviceInfo.getDeviceId().orNull()));
    }

    private void processPendingAlerts() {
        // Both paths lock this instance, so a retry pass and a new alert never interleave their
        // send and store steps.
        synchronized (this) {
            for (final GeofenceAlert alert : this.alertStore.getPendingAlerts()) {
                // Failed alerts stay stored until a later ready message retries them.
                if (trySend(alert)) {
                    this.alertStore.removeAlert(alert);
                }
            }
        }
    }

    public void handleAlert(final GeofenceAlert alert) {
        synchronized (this) {
            if (!trySend(alert)) {
                this.alertStore.addAlert(alert);
            }
        }
    }

    @Override
    public void receive(final Message2 event) throws MessageDeliveryException {
        processPendingAlerts();
    }
}
