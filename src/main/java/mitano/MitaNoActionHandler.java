/*
 * Adds and removes WEB_CLIP_CREATE pending actions through the inherited pending-action manager,
 * using string resources for the action's message and title.
 */
package mitano;

import android.content.Context;

import com.google.inject.Inject;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingActionType;

import net.quaritor.mobicontrol.core.R;

/**
 * Queues or cancels the pending WEB_CLIP_CREATE action that MitaNoActivity works on.
 */
public class MitaNoActionHandler extends PendingActionManagerAccess {

    private final Context context;

    @Inject
    public MitaNoActionHandler(Context context, PendingActionManager pendingActionManager) {
        super(pendingActionManager);
        this.context = context;
    }

    public void cancelCreate() {
        // Removes every pending action of this type, not only one that scheduleCreate added.
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.WEB_CLIP_CREATE);
    }

    public boolean scheduleCreate() {
        PendingAction action = new PendingAction(PendingActionType.WEB_CLIP_CREATE,
                context.getString(R.string.message_create_launch_intent),
                context.getString(R.string.title_create_launch_intent));
        getPendingActionManager().addPendingAction(action);
        // The result is true whatever the add call did, since its outcome is not inspected.
        return true;
    }
}
