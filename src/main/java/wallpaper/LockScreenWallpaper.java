/*
 * Extends the bitmap handler so it can also set a separate lock-screen image. The home image is
 * applied first. The lock image follows only when the settings ask for a different lock screen.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.google.inject.Inject;

import java.io.IOException;

public class LockScreenWallpaper extends BitmapWallpaper {
    /**
     * The parent's field is private, so a copy is kept here for the lock-screen call.
     */
    private final WallpaperManager wallpaperManager;
    private final WallpaperSettings settings;

    @Inject
    public LockScreenWallpaper(final WallpaperManager wallpaperManager,
                               final WallpaperSettings settings) {
        super(wallpaperManager);
        this.wallpaperManager = wallpaperManager;
        this.settings = settings;
    }

    @Override
    public void apply(final String homeScreenImagePath) throws WallpaperException {
        super.apply(homeScreenImagePath);

        if (settings.usesDifferentLockScreen()) {
            // If this fails, the home screen image has already been changed.
            this.applyLockScreen(settings.getLockWallpaper());
        }
    }

    @Override
    public void applyLockScreen(final String lockScreenImagePath) throws WallpaperException {
        final Bitmap bitmap = this.decodeBitmap(lockScreenImagePath);

        if (bitmap == null) {
            throw new WallpaperException("Failed to load bitmap for lockscreen");
        } else {
            try {
                // A null crop hint uses the whole image, false disables backup, and FLAG_LOCK
                // limits the change to the lock screen, an overload available from Android N.
                wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK);
            } catch (IOException ex) {
                throw new WallpaperException("Unable to set lockscreen wallpaper", ex);
            }
        }
    }
}
