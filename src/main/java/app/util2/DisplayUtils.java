package app.util2;

import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayUtils {
    /**
     * Same value as Display.STATE_OFF.
     */
    private static final int STATE_OFF = 1;

    private DisplayUtils() {
    }

    /**
     * Check whether the default display is off or not.
     *
     * @param displayManager {@link DisplayManager}
     * @return true if display is off, false otherwise.
     */
    public static boolean isDefaultDisplayOff(DisplayManager displayManager) {
        if (displayManager == null) {
            return false;
        }

        Display[] displays = displayManager.getDisplays();
        // Only the first display returned is checked. With no displays, this reports not off.
        if (displays.length > 0 && displays[0].getState() == STATE_OFF) {
            return true;
        }
        return false;
    }
}
