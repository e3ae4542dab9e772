package email.sync;

import email.pending.EmailPendingActionManager;

/**
 * Abstract class that reacts to the removal of an account from the device.
 */
public abstract class AccountRemovalHandler {

    private final EmailPendingActionManager notificationManager;

    AccountRemovalHandler(EmailPendingActionManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /**
     * Function invoked when listening is not required anymore and the account is removed.
     */
    void onAccountRemoved(String accountId) {
        // No need to listen for future calls
        stopListening();
        notificationManager.removeAction(accountId);
    }

    /**
     * Must undo whatever startListening set up, because onAccountRemoved calls it before dropping
     * the pending action.
     */
    abstract void stopListening();

    /**
     * Start listening for future changes.
     */
    public abstract void startListening(String accountId);

}
