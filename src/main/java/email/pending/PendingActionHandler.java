package email.pending;

import java.util.List;

import app.email.EmailAccount2;
import app.messagebus.Message2;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for one email family's pending actions. Subclasses build the action and its policy message,
 * while storage goes through the shared PendingActionManager.
 */
abstract class PendingActionHandler extends PendingActionManagerAccess {

    private static final Logger LOGGER = LoggerFactory.getLogger(PendingActionHandler.class);

    protected PendingActionHandler(PendingActionManager pendingActionManager) {
        super(pendingActionManager);
    }

    public void addAction(EmailAccount2 emailAccount) {
        getPendingActionManager().addPendingAction(createAction(emailAccount));
    }

    /**
     * Adds the pending action.
     *
     * @param action pending action
     */
    public void addPendingAction(PendingAction action) {
        getPendingActionManager().addPendingAction(action);
    }

    public List<PendingAction> getActions(PendingActionType actionType) {
        return getPendingActionManager().getActionsByType2(actionType);
    }

    /**
     * Check if pending action is enabled.
     * @param id pending action id
     * @return true if pending action is enabled
     */
    public boolean isActionEnabled(String id) {
        // Ids match ignoring case, and the first match decides. A priority of 0 or more means
        // enabled, and an unknown id reads as disabled.
        List<PendingAction> allActions = getPendingActionManager().getAllActions2();
        for (PendingAction action : allActions) {
            if (action.getId().equalsIgnoreCase(id)) {
                return action.getPriority() >= 0;
            }
        }

        return false;
    }

    /**
     * Replaces the pending action by id with the given one.
     *
     * @param action pending action
     */
    public void replaceAction(PendingAction action) {
        // Delete comes before add. In the other order, the delete by this id would also remove the
        // action just added.
        getPendingActionManager().deletePendingActionById(action.getId());
        getPendingActionManager().addPendingAction(action);
    }

    /**
     * Sets the enabled status of the pending action with the given id.
     *
     * @param id      action id
     * @param type    action type whose priority is applied when enabling
     * @param enabled enabled status to apply
     */
    public void setActionEnabled(String id, PendingActionType type, boolean enabled) {
        List<PendingAction> allActions = getPendingActionManager().getAllActions2();

        for (PendingAction action : allActions) {
            if (action.getId().equalsIgnoreCase(id)) {

                if (enabled) {
                    action.modifyPriority(type.getPriority());
                    LOGGER.warn("--> Enabled pending action for Account {id={}}\n\t{}", id, action);
                } else {
                    // -1 is the disabled marker that isActionEnabled tests for. Enabling restores
                    // the type's own priority.
                    action.modifyPriority(-1);
                    LOGGER.warn("--> Disabled pending action for Account {id={}}\n\t{}", id, action);
                }

                // The changed action is written back through replaceAction, and only the first id
                // match is changed.
                replaceAction(action);
                break;
            }
        }
    }

    protected abstract PendingAction createAction(EmailAccount2 emailAccount);

    protected abstract Message2 createPolicyMessage(Object data);

}
