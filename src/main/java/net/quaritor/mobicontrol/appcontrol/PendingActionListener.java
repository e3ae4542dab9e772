package net.quaritor.mobicontrol.appcontrol;

/**
 * Listener for pending actions
 */
public interface PendingActionListener {
    /**
     * Called with the action's data string when an action is pending.
     */
    void onPendingAction(String actionData);
}
