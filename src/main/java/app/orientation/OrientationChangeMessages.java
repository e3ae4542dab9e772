package app.orientation;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

/**
 * The bus message that tells subscribers the screen orientation changed.
 */
public final class OrientationChangeMessages {
    public static final String DESTINATION = "net.quaritor.mobicontrol.orientation_changed";
    public static final String ORIENTATION = "orientation";

    private OrientationChangeMessages() {
    }

    /**
     * @param orientation a Configuration.ORIENTATION_* value, carried under {@link #ORIENTATION}
     */
    public static Message2 create(int orientation) {
        MessageBundle extras = new MessageBundle();
        extras.put(ORIENTATION, orientation);
        return Message2.forDestinationWithExtras(DESTINATION, extras);
    }
}
