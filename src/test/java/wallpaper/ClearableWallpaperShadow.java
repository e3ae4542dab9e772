package wallpaper;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Robolectric's wallpaper manager keeps no record of a clear: this one counts the clears, as the
 * device would go back to its default wallpaper.
 */
@Implements(WallpaperManager.class)
public class ClearableWallpaperShadow extends ShadowWallpaperManager {
    volatile int clears;

    @Implementation
    protected void clear() {
        clears++;
    }

    @Implementation
    protected void clear(int which) {
        clears++;
    }
}
