/*
 * Pending action of type BTE_ACCOUNT whose fixed title and description prompt the user to add a
 * managed Google account.
 */
package account;

import app.pending.PendingAction;
import app.pending.PendingActionType;

public final class ManagedGoogleAccountType extends PendingAction {
    public ManagedGoogleAccountType() {
        super(PendingActionType.BTE_ACCOUNT, "Managed Google account", "Add a managed Google account to your device");
    }
}
