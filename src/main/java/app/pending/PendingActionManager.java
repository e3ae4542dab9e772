/*
 * Coordinates the stored pending actions. Writes and deletes go to PendingActionDao, and most of
 * them then refresh the list: the handler shows or clears notifications, and a refresh message
 * goes on the MessageBus. What is shown depends on admin state. When admin mode is off or device
 * administration is inactive, the handler shows the actions itself; otherwise a PENDING_ACTION
 * message is posted. Public methods are synchronized on the manager, so the check-then-save steps
 * in the add methods are atomic with respect to other calls on the same instance.
 */
package app.pending;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.agent.EnrollmentManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingActionManager {
    /**
     * Log format used when an add is skipped because it would be a duplicate.
     */
    private static final String ALREADY_EXISTS_MESSAGE = "Pending action already exists: {}";
    private final PendingActionHandler handler;
    private final PendingActionDao storage;
    private final MessageBus messageBus;
    private final AdminModeManager adminModeManager;
    private final EnrollmentManager agentManager;
    private final DeviceAdministrationManager deviceAdministrationManager;

    /**
     * Construct a Pending Action Manager.
     *
     * @param messageBus {@link MessageBus} instance
     */
    @Inject
    public PendingActionManager(PendingActionHandler pendingActionHandler,
                                PendingActionDao pendingActionStorage,
                                MessageBus messageBus,
                                AdminModeManager adminModeManager,
                                EnrollmentManager agentManager,
                                DeviceAdministrationManager deviceAdministrationManager) {
        this.handler = pendingActionHandler;
        this.storage = pendingActionStorage;
        this.messageBus = messageBus;
        this.adminModeManager = adminModeManager;
        this.agentManager = agentManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
    }

    /**
     * Used as the showActions callback, so the handler gets each action's isBuzzOnRefresh flag
     * from its type.
     */
    private static boolean isBuzzingOnRefresh(PendingAction pendingAction) {
        return pendingAction.getType().isBuzzOnRefresh();
    }

    /**
     * Send an action message from a pending action item
     *
     * @param action pending action
     */
    public synchronized void sendActionMessage(PendingAction action) {
        // Sends the message stored on the action; for actions built with EMPTY, that is the
        // NO_DESTINATION message.
        messageBus.sendMessage(action.getMessage());
    }

    /**
     * Scans every stored action with Objects.equals; addPendingAction calls it only with a
     * non-null description.
     */
    private boolean containsDescription(String description) {
        for (PendingAction pendingAction : getAllActions2()) {
            if (Objects.equals(description, pendingAction.getDescription())) {
                return true;
            }
        }

        return false;
    }

    private boolean isAdminSetupRequired() {
        // True if either condition fails; the MessageBus path in showPendingActions runs only when
        // admin mode is on and device administration is active.
        return !adminModeManager.isAdminMode() || !deviceAdministrationManager.isAdminActive();
    }

    public synchronized void addPendingAction(PendingAction pendingAction) {
        // Duplicates are found by description alone, across all types. A match skips the save and
        // only refreshes the shown list. A new action is saved and announced with
        // PENDING_ACTION_ADDED, but nothing is refreshed on that branch. A null description always
        // leads to a save.
        if (pendingAction.getDescription() != null && containsDescription(pendingAction.getDescription())) {
            LOG.warn(ALREADY_EXISTS_MESSAGE, pendingAction);
            refreshPendingList();
        } else {
            LOG.debug("Storing pending action: {}", pendingAction);
            storage.save(pendingAction);
            messageBus.sendEvent("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED");
        }

        // Logged on both branches, including the duplicate case where nothing was stored.
        LOG.debug("Pending action was added");
    }

    public synchronized void addIfTypeAbsent(PendingAction pendingAction) {
        // The type check comes first; if it passes, addPendingAction still applies the description
        // check.
        if (getActionsByType2(pendingAction.getType()).isEmpty()) {
            addPendingAction(pendingAction);
        } else {
            LOG.debug(ALREADY_EXISTS_MESSAGE, pendingAction);
        }
    }

    /**
     * Stores the action if none of its type exists, without checking for duplicate descriptions.
     */
    public synchronized void storeIfTypeAbsent(PendingAction pendingAction) {
        // Unlike addIfTypeAbsent, a match on type is the only reason to skip. The save and the
        // event repeat the non-duplicate branch of addPendingAction, again with no refresh.
        if (getActionsByType2(pendingAction.getType()).isEmpty()) {
            LOG.debug("Storing pending action: {}", pendingAction);
            storage.save(pendingAction);
            messageBus.sendEvent("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED");
            LOG.debug("Pending action was added");
        } else {
            LOG.debug(ALREADY_EXISTS_MESSAGE, pendingAction);
        }
    }

    public synchronized void clearNotifications() {
        // Clears only the notifications shown through the handler; storage is not touched.
        handler.clearAll();
    }

    /**
     * Check whether the action is currently in the pending action list.
     *
     * @param action to check
     * @return true if present, false otherwise
     */
    public synchronized boolean containsAction(PendingAction action) {
        // Uses PendingAction.equals, which ignores id but includes priority, so a stored copy
        // whose priority was changed with modifyPriority does not match.
        return getActionsByType2(action.getType()).contains(action);
    }

    public synchronized void deletePendingAction(PendingAction pendingAction) {
        LOG.debug("Delete pending action: {}", pendingAction);
        storage.delete(pendingAction);
        // Refreshes after the delete so that what is shown matches storage; if the list is now
        // empty, the notifications are cleared.
        refreshPendingList();
        LOG.debug("Pending action was deleted");
    }

    public synchronized void deleteAllPendingActions() {
        LOG.debug("Delete all pending actions");
        storage.deleteAll();
        refreshPendingList();
        LOG.debug("All pending actions are deleted");
    }

    /**
     * Delete a pending action using the id, previously set using setId.
     *
     * @param id pending action id
     */
    public synchronized void deletePendingActionById(String id) {
        LOG.debug("Delete pending action {}", id);
        // A null id is logged and otherwise ignored: nothing is deleted and no refresh happens.
        if (id != null) {
            storage.deleteById(id);
            refreshPendingList();
            LOG.debug("Pending action {} was deleted", id);
        }
    }

    public synchronized void deletePendingActionsOfType(PendingActionType type) {
        LOG.debug("Delete pending action of type {}", type);
        storage.deleteByType(type);
        refreshPendingList();
        LOG.debug("Pending action of type {} was deleted", type);
    }


    /**
     * Filters into a new list by the type's isImmediateItem flag; the list from storage is not
     * changed.
     */
    public synchronized List<PendingAction> getImmediateItemActions() {
        List<PendingAction> immediateItems = new ArrayList<>();
        for (PendingAction pendingAction : this.getAllActions2()) {
            if (pendingAction.getType().isImmediateItem()) {
                immediateItems.add(pendingAction);
            }
        }
        return immediateItems;
    }

    public synchronized List<PendingAction> getAllActions2() {
        // This class keeps no cached copy; every call goes to storage.
        return storage.getAll();
    }

    public synchronized List<PendingAction> getActionsByType2(PendingActionType pendingActionType) {
        return storage.loadByType(pendingActionType);
    }

    public synchronized boolean hasRestrictiveActions() {
        final List<PendingAction> actions = this.getAllActions2();
        // Returning early on an empty list gives the same result as a loop that finds nothing.
        if (actions.isEmpty()) {
            return false;
        }

        for (PendingAction action : actions) {
            if (action.getType().isRestrictive()) {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean hasAnyActions() {
        return !storage.getAll().isEmpty();
    }

    /**
     * Verify there are pending actions of a type.
     *
     * @param pendingActionType type
     * @return true if there are pending actions of the type, false otherwise
     */
    public synchronized boolean hasActionsOfType(PendingActionType pendingActionType) {
        return !storage.loadByType(pendingActionType).isEmpty();
    }

    private boolean hasImmediateAction() {
        final List<PendingAction> actions = getAllActions2();
        if (actions.isEmpty()) {
            return false;
        }

        for (PendingAction action : actions) {
            if (action.getType().isImmediate()) {
                return true;
            }
        }

        return false;
    }

    public synchronized void modifyAction(String id, String action) {
        LOG.debug("Modify action of pending action {}", id);
        // Updates the stored bundle of the action with this id from the given string, then
        // refreshes.
        storage.updateBundle(id, action);
        refreshPendingList();
        LOG.debug("Action of pending action {} was modified", id);
    }

    public synchronized void modifyDescription(String id,
                                               String description) {
        LOG.debug("Modify description of pending action {}", id);
        storage.updateDescription(id, description);
        refreshPendingList();
        LOG.debug("Description of pending action {} was modified", id);
    }

    public synchronized void refreshPendingList() {
        refreshPendingListState(true);
    }

    /**
     * Refresh the list of pending actions.
     */
    public synchronized void refreshPendingListState(boolean sendNotification) {
        // Empty storage clears the notifications; otherwise the actions are shown. In both cases
        // the refresh.pending.list message with the action apply is sent afterwards.
        if (getAllActions2().isEmpty()) {
            LOG.debug("No pending actions found - cleaning up.");
            clearNotifications();
        } else {
            LOG.debug("Pending actions found - showing messagebus.");
            showPendingActions(sendNotification);
        }

        LOG.debug("Sending refresh activity message");
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", "apply"));
    }

    public synchronized void remindUser() {
        // Does nothing if there are no actions or the enrollment config is not ready. It clears
        // first so the actions are shown again from scratch, then shows the reminder only if some
        // action's type is immediate.
        if (!getAllActions2().isEmpty() && agentManager.isConfigReady()) {
            LOG.debug("Reminding user about pending policies.");
            clearNotifications();
            showPendingActions(true);
            if (hasImmediateAction()) {
                showReminder();
            }
        }
    }

    public synchronized void showReminder() {
        handler.showReminder();
    }

    public synchronized void showPendingActions(boolean sendNotification) {
        if (isAdminSetupRequired()) {
            // The handler gets the full list, a per-action check of the type's isBuzzOnRefresh
            // flag and the caller's sendNotification flag.
            handler.showActions(getAllActions2(), action -> isBuzzingOnRefresh(action), sendNotification);
        } else {
            // In full admin mode the handler is bypassed, and sendNotification has no effect on
            // this path.
            messageBus.postMessage(Message2.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
        }
    }

    /**
     * An empty holder with a private constructor; it exposes no members.
     */
    public static final PendingActionManager.Companion Companion = new PendingActionManager.Companion();
    /**
     * Declared after the methods, but as a static field it is set when the class loads, before any
     * method can log.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PendingActionManager.class);
    public static final class Companion {

        private Companion() {
        }
    }
}
