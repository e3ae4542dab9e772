/*
 * Listens to the system's status bar notifications and relays them over the message bus as refresh
 * messages. The bus is injected asynchronously after onCreate, so every callback checks it for
 * null and drops events that arrive earlier. The connected instance is kept in a static field
 * between onListenerConnected and onDestroy. getActiveService hands that instance to other code,
 * or throws when no listener is connected.
 */
package net.quaritor.mobicontrol.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.notification.NotificationManagerException;

import app.bootstrap.InjectorCallback;

import com.google.inject.Inject;
import com.google.inject.Injector;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class SotiStatusBarNotificationListenerService extends NotificationListenerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SotiStatusBarNotificationListenerService.class);

    /**
     * Set while the system has the listener connected and cleared on destroy; all access goes
     * through the synchronized static accessors.
     */
    @SuppressLint("StaticFieldLeak")
    private static SotiStatusBarNotificationListenerService activeService;

    @Inject
    private MessageBus messageBus;

    public synchronized static SotiStatusBarNotificationListenerService getActiveService()
            throws NotificationManagerException {
        if (activeService == null) {
            throw new NotificationManagerException("Listener is not bound yet. No Active Notification Service.");
        }

        return activeService;
    }

    private void sendNotificationMessage(StatusBarNotification statusBarNotification, String status) {
        MessageBundle messageBundle = new MessageBundle();
        // Each message carries the notification key and package name, with the posted or removed
        // status as the second argument.
        messageBundle.put(NotificationConstants.KEY_EXTRA, statusBarNotification.getKey());
        messageBundle.put(NotificationConstants.PACKAGE_EXTRA, statusBarNotification.getPackageName());
        messageBus.send(Message2.create(NotificationConstants.REFRESH_ACTION, status, messageBundle));
        LOGGER.debug("{}", statusBarNotification);
    }

    private synchronized static void setActiveService(SotiStatusBarNotificationListenerService listenerService) {
        activeService = listenerService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOGGER.debug("intent: {}", intent);
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        InjectorCallback callback = new InjectorCallback() {
            @Override
            public void onInjectorReady(Injector injector) {
                // Fields are injected here rather than in onCreate, so messageBus stays null until
                // the injector is ready.
                injector.injectMembers(SotiStatusBarNotificationListenerService.this);
                LOGGER.debug("Injector ready; injected");
                try {
                    // The refresh is sent only if the listener has already connected; otherwise
                    // getActiveService throws and only a warning is logged. This covers a
                    // connection made before the bus was injected, since onListenerConnected skips
                    // sending in that case.
                    getActiveService();
                    messageBus.send(Message2.create(NotificationConstants.REFRESH_ACTION));
                } catch (NotificationManagerException e) {
                    LOGGER.warn("Status bar service is no longer active");
                }
            }
        };
        InjectorAccess.getInjectorAsync(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageBus != null) {
            LOGGER.debug("destroyed");
            // A refresh is sent on teardown, before the active service is cleared.
            messageBus.send(Message2.create(NotificationConstants.REFRESH_ACTION));
        }
        setActiveService(null);
    }

    @Override
    public void onListenerConnected() {
        // The service is registered before the refresh is sent, so receivers can reach it through
        // getActiveService.
        setActiveService(this);
        if (messageBus != null) {
            LOGGER.debug("Sending async message for StatusBarNotification refresh");
            messageBus.send(Message2.create(NotificationConstants.REFRESH_ACTION));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            LOGGER.info("StatusBarNotification was null");
            return;
        }
        if (messageBus != null) {
            // Group summary notifications are skipped, so only individual notifications are
            // reported as posted, while removals are reported for all of them.
            if ((statusBarNotification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                sendNotificationMessage(statusBarNotification,
                        NotificationConstants.StatusBarEvents.POSTED_STATUS);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            LOGGER.info("StatusBarNotification was null");
            return;
        }
        if (messageBus != null) {
            sendNotificationMessage(statusBarNotification,
                    NotificationConstants.StatusBarEvents.REMOVED_STATUS);
        }
    }

    @SuppressWarnings("unused")
    void setMessageBus(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

}
