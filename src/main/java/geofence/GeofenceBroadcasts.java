/*
 * Builds the change broadcast, which carries a fence id and its position as integer extras under
 * the ACTION_CHANGE action.
 */
package geofence;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

public final class GeofenceBroadcasts {
    public static final String ACTION_CHANGE = "net.quaritor.mobicontrol.geofence.CHANGE";
    public static final String EXTRA_FENCE_ID = "fenceId";
    public static final String EXTRA_FENCE_POSITION = "fencePosition";

    private GeofenceBroadcasts() {
    }

    public static Message2 createChangeBroadcast(final int fenceId, final int position) {
        final MessageBundle extras = new MessageBundle();
        extras.putInt(EXTRA_FENCE_ID, fenceId);
        extras.putInt(EXTRA_FENCE_POSITION, position);
        // The second constructor argument is left null; only the action and the extras are set.
        return new Message2(ACTION_CHANGE, null, extras);
    }
}
