/*
 * Contract for removing pending policy actions, either all actions of one type or a single action
 * by id.
 */
package app.notification;

import app.pending.PendingActionType;

public interface PolicyMessageBus {

    void removeAll(PendingActionType actionType);

    void remove(String policyId);
}
