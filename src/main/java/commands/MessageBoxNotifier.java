/*
 * Posts or cancels one notification for message box messages. A single fixed id is used, so
 * clearNotification cancels the same notification that notifyIfUrgent posts.
 */
package commands;

import javax.inject.Inject;

import app.notification.NotificationDataBuilder;
import app.notification.NotificationPresenter;
import strings.StringKey;
import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a notification for urgent message box messages.
 */
public class MessageBoxNotifier {

    /**
     * Used by both show and cancel; both must use this same value for a cancel to reach the posted
     * notification.
     */
    static final int NOTIFICATION_ID = 323105896;
    private static final Logger LOG = LoggerFactory.getLogger(MessageBoxNotifier.class);

    private final NotificationPresenter notificationSender;
    private final StringRetriever stringSource;

    @Inject
    public MessageBoxNotifier(NotificationPresenter notificationSender, StringRetriever stringSource) {
        this.notificationSender = notificationSender;
        this.stringSource = stringSource;
    }

    public void clearNotification() {
        notificationSender.cancel(NOTIFICATION_ID);
    }

    public void notifyIfUrgent(DsMessageType messageType) {
        if (messageType == DsMessageType.URGENT) {
            // Only URGENT messages post a notification, which is high priority, vibrating,
            // persistent and alerts only once, with localized text from the string source.
            notificationSender.showWithAppName(new NotificationDataBuilder()
                    .setHighPriority()
                    .setVibrate()
                    .setId(NOTIFICATION_ID)
                    .setOnlyAlertOnce()
                    .setPersistent()
                    .setText(stringSource.getString(StringKey.MESSAGE_BOX_NEW_MESSAGE))
                    .build());
        } else {
            LOG.debug("Skip notification for the message box");
        }
    }
}
