/*
 * Turns a list of pending actions into one status-bar notification, or, when admin mode is on and
 * device administration is active, into a PENDING_ACTION bus message instead. Subclasses supply
 * the notification builder and the count title. This class fixes the id and decides whether the
 * notification buzzes. Both public methods are synchronized on the instance, so they are
 * serialized with each other and with any synchronized subclass methods.
 */
package app.pending;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.notification.NotificationData;
import app.notification.NotificationDataBuilder;
import app.notification.NotificationPresenter;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

public abstract class AbstractPendingActionNotifier implements PendingActionHandler {
    /**
     * Every notification posted here uses this one id, so a later showActions replaces the earlier
     * notification and clearAll cancels it.
     */
    private static final int NOTIFICATION_ID = 412304792;
    public static final Companion COMPANION = new Companion();
    private final MessageBus messageBus;
    private final AdminModeManager adminModeManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final NotificationPresenter notificationMessageManager;

    public AbstractPendingActionNotifier(MessageBus messageBus, AdminModeManager adminModeManager, DeviceAdministrationManager deviceAdministrationManager, NotificationPresenter notificationMessageManager) {
        this.messageBus = messageBus;
        this.adminModeManager = adminModeManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.notificationMessageManager = notificationMessageManager;
    }

    @Override
    public synchronized void clearAll() {
        this.notificationMessageManager.cancel(NOTIFICATION_ID);
        // The same PENDING_ACTION bus message is sent here and in the admin branch of showActions,
        // so listeners receive it when the notification is cancelled and also when it is replaced
        // in admin mode.
        this.messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
    }

    @Override
    public synchronized void showActions(List<? extends PendingAction> pendingActions, Function1<? super PendingAction, Boolean> shouldBuzz, boolean checkBuzz) {
        // Example: admin mode on but device administration inactive gives true, so a notification
        // is shown; the bus message is sent only when both are on.
        if (isNotAdminActive()) {
            // The body text is cleared, so the notification carries only the subclass's count
            // title.
            NotificationDataBuilder notificationDataBuilder = createNotificationBuilder().setId(NOTIFICATION_ID).setTitle(getPendingCountText(pendingActions.size())).clearText();
            // buzz unless checking is requested and some pending action should not buzz
            boolean buzz = true;
            // Example: with checkBuzz true and three actions, where shouldBuzz returns false for
            // the second, the loop stops at the second and the notification is quiet; an empty
            // list or checkBuzz false always buzzes.
            if (checkBuzz && !pendingActions.isEmpty()) {
                Iterator<? extends PendingAction> iterator = pendingActions.iterator();
                while (iterator.hasNext()) {
                    if (!shouldBuzz.invoke(iterator.next())) {
                        buzz = false;
                        break;
                    }
                }
            }
            // Buzzing sets both high priority and vibration; otherwise neither is set on the
            // builder.
            if (buzz) {
                notificationDataBuilder.setHighPriority();
                notificationDataBuilder.setVibrate();
            }
            NotificationData notificationData = notificationDataBuilder.build();
            this.notificationMessageManager.showWithAppName(notificationData);
        } else {
            this.messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
        }
    }
    
    protected final boolean isNotAdminActive() {
        return !adminModeManager.isAdminMode() || !deviceAdministrationManager.isAdminActive();
    }

    protected abstract NotificationDataBuilder createNotificationBuilder();

    protected abstract String getPendingCountText(int i);

    public static final class Companion {
        private Companion() {
        }
    }
}
