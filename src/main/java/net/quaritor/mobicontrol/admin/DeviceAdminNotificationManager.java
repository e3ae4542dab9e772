/*
 * Keeps a device-admin pending action in the shared pending action manager in step with message
 * bus events. A cancelled admin enable adds one, and an enabled admin deletes all actions of the
 * device-admin type. The action's texts come from the string retriever held here.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingActionType;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import strings.StringRetriever;

@Subscriber
public class DeviceAdminNotificationManager extends PendingActionManagerAccess implements AdminNotificationManager {

    private final StringRetriever stringRetriever;

    /**
     * Creates notification manager for device admin modules.
     *
     * @param stringRetriever string retriever
     * @param manager pending action manager
     */
    @Inject
    public DeviceAdminNotificationManager(final StringRetriever stringRetriever,
                                          final PendingActionManager manager) {
        super(manager);
        this.stringRetriever = stringRetriever;

    }

    private static PendingAction createPendingAction(final StringRetriever stringRetriever) {
        return new DeviceAdminPendingAction(stringRetriever);
    }


    /**
     * Adds the device admin pending action when enabling the admin was canceled.
     */
    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.admin.onEnableCanceled"))
    public void addNotification() {
        // Each cancellation builds a fresh action. Removal works by type rather than by instance,
        // so it clears every device-admin action, whichever call added it.
        final PendingAction action = createPendingAction(stringRetriever);
        getPendingActionManager().addPendingAction(action);
    }

    @Override
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.admin.onEnabled")})
    public void removeNotification() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.DEVICE_ADMIN);
    }
}
