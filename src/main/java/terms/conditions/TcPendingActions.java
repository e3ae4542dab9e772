/*
 * Adds and removes the pending action for outstanding T&C acceptance in the shared pending-action
 * manager.
 */
package terms.conditions;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingActionType;

public class TcPendingActions extends PendingActionManagerAccess {

    private final Context context;

    @Inject
    public TcPendingActions(final Context context, final PendingActionManager pendingActionManager) {
        super(pendingActionManager);
        this.context = context;
    }

    public void addPendingAction() {
        // The message and the title come from string resources, resolved through the injected
        // Context each time an action is added.
        final PendingAction action = new PendingAction(PendingActionType.TC_TYPE,
                context.getString(R.string.tc_policy_pending),
                context.getString(R.string.str_tc_title));
        getPendingActionManager().addPendingAction(action);
    }

    public void removePendingAction() {
        // Deletes every pending action of the TC type, not just one.
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.TC_TYPE);
    }
}
