/*
 * Deletes pending actions from the store and then announces the removal with a local broadcast
 * that in-process receivers can listen for.
 */
package app.notification;

import android.content.Intent;

import javax.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PolicyMessageBusImpl implements PolicyMessageBus {

    /**
     * Receivers register for these action names, so changing them cuts off existing listeners.
     */
    public static final String ACTION_REMOVE_ALL = "net.quaritor.mobicontrol.policy.messagebus.removeAll";
    public static final String ACTION_REMOVE = "net.quaritor.mobicontrol.policy.messagebus.remove";

    private final PendingActionManager store;
    private final LocalBroadcastManager broadcaster;

    @Inject
    public PolicyMessageBusImpl(final PendingActionManager store, LocalBroadcastManager broadcaster) {
        this.store = store;
        this.broadcaster = broadcaster;
    }

    @Override
    public void removeAll(final PendingActionType actionType) {
        // Deletes first, then broadcasts. The broadcast carries no type, so receivers learn only
        // that a bulk removal happened.
        store.deletePendingActionsOfType(actionType);
        broadcaster.sendBroadcast(new Intent(ACTION_REMOVE_ALL));
    }

    @Override
    public void remove(final String policyId) {
        store.deletePendingActionById(policyId);
        final Intent intent = new Intent(ACTION_REMOVE);
        // The removed id travels in the extra "emailSettingsId", and receivers must read it under
        // that key.
        intent.putExtra("emailSettingsId", policyId);
        broadcaster.sendBroadcast(intent);
    }
}
