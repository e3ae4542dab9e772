/*
 * Operations that each wallpaper handler bound by the wallpaper modules provides.
 */
package wallpaper;

public interface WallpaperHandler {
    void clear() throws WallpaperException;

    void apply(final String homeScreenImagePath) throws WallpaperException;

    void applyLockScreen(final String lockScreenImagePath) throws WallpaperException;
}
