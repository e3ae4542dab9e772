/*
 * Checked exception raised by wallpaper handlers, with or without an underlying cause.
 */
package wallpaper;

import net.quaritor.mobicontrol.MobiControlException;

public class WallpaperException extends MobiControlException {
    public WallpaperException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public WallpaperException(final String message) {
        super(message);
    }
}
