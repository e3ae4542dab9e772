/*
 * Gives subclasses an injected PendingActionManager and rejects null at construction, so
 * getPendingActionManager never returns null.
 */
package app.pending;

import com.google.inject.Inject;

import app.util2.Preconditions2;

public class PendingActionManagerAccess {
    private final PendingActionManager pendingActionManager;

    @Inject
    public PendingActionManagerAccess(PendingActionManager pendingActionManager) {
        Preconditions2.checkNotNullWithMessage(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.pendingActionManager = pendingActionManager;
    }

    protected PendingActionManager getPendingActionManager() {
        return pendingActionManager;
    }
}
