/*
 * Wallpaper handler that decodes an image file into a Bitmap and sets it through WallpaperManager,
 * turning IOException into WallpaperException.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

public class BitmapWallpaper implements WallpaperHandler {
    private final WallpaperManager wallpaperManager;

    @Inject
    public BitmapWallpaper(final WallpaperManager wallpaperManager) {
        this.wallpaperManager = wallpaperManager;
    }

    @Override
    public void clear() throws WallpaperException {
        try {
            wallpaperManager.clear();
        } catch (IOException ex) {
            throw new WallpaperException("Failed to remove wallpaper", ex);
        }
    }

    @Override
    public void apply(final String homeScreenImagePath) throws WallpaperException {
        final Bitmap bitmap = this.decodeBitmap(homeScreenImagePath);

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // that case becomes a WallpaperException instead of a null passed on to setBitmap.
        if (bitmap == null) {
            throw new WallpaperException("Failed to load bitmap");
        }

        try {
            wallpaperManager.setBitmap(bitmap);
        } catch (IOException ex) {
            throw new WallpaperException("Failed to set wallpaper", ex);
        }
    }

    /**
     * Subclasses such as LockScreenWallpaper override this to set the lock screen.
     */
    @Override
    public void applyLockScreen(String lockScreenImagePath) throws WallpaperException {
        // Lock screen wallpaper is not supported here.
    }

    protected Bitmap decodeBitmap(String homeScreenImageAbsolutePath) {
        // A relative path is resolved against the process working directory before decoding.
        return BitmapFactory.decodeFile(new File(homeScreenImageAbsolutePath).getAbsolutePath());
    }
}
