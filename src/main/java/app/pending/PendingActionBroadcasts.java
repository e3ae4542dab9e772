/*
 * Holds two broadcast action strings for pending-action events; the private constructor keeps the
 * class from being instantiated.
 */
package app.pending;

public final class PendingActionBroadcasts {
    public static final String ACTION_PENDING_ACTION_EMPTY = "net.quaritor.mobicontrol.PENDING_ACTION_EMPTY";
    static final String ACTION_PENDING_ACTION_ADDED = "net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED";

    private PendingActionBroadcasts() {
    }
}
