/*
 * LockScreenWallpaper subclass that sets wallpapers through the Knox lockscreen overlay and
 * switches RestrictionPolicy's wallpaper-change flag around each change. apply and clear turn
 * changes on before calling the parent. When no separate lock screen is configured, apply also
 * sets the lock screen from the same path. After a lock-screen update that did not throw,
 * wallpaper changes are turned off again.
 */
package device.control;

import android.app.WallpaperManager;

import com.google.inject.Inject;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wallpaper.LockScreenWallpaper;
import wallpaper.WallpaperException;
import wallpaper.WallpaperSettings;

public class LockscreenWallpaperController extends LockScreenWallpaper {

    private static final Logger LOG = LoggerFactory.getLogger(LockscreenWallpaperController.class);
    private final LockscreenOverlay lockscreenOverlay;
    private final WallpaperSettings wallpaperSettings;
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public LockscreenWallpaperController(final WallpaperManager wallpaperManager, final LockscreenOverlay lockscreenOverlay,
                                        final WallpaperSettings wallpaperSettings, final RestrictionPolicy restrictionPolicy) {
        super(wallpaperManager, wallpaperSettings);
        this.lockscreenOverlay = lockscreenOverlay;
        this.wallpaperSettings = wallpaperSettings;
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public void clear() throws WallpaperException {
        // Changes are allowed first so the parent's clear is not blocked by the restriction.
        setWallpaperChangeAllowed(true);
        super.clear();

        // The overlay wallpaper is reset only when the overlay reports that it can be configured.
        if (lockscreenOverlay.canConfigure()) {
            lockscreenOverlay.resetWallpaper();
        }
    }

    @Override
    public void apply(final String path) throws WallpaperException {
        // Turns the restriction off only when it is currently on, so the parent's apply can set
        // the wallpaper.
        if (!restrictionPolicy.isWallpaperChangeAllowed()) {
            setWallpaperChangeAllowed(true);
        }
        super.apply(path);

        // A separate lock-screen setting leaves the lock screen alone here; otherwise it gets the
        // same image as the home screen.
        if (!wallpaperSettings.usesDifferentLockScreen()) {
            applyLockScreen(path);
        }
    }

    @Override
    public void applyLockScreen(final String pathToWallpaper) throws WallpaperException {
        try {
            if (lockscreenOverlay.canConfigure()) {
                final int result = lockscreenOverlay.setWallpaper(pathToWallpaper);

                // A result of 0 counts as success. Any other code is logged, and the parent's
                // lock-screen method is used as a fallback.
                if (result == 0) {
                    LOG.debug("LockScreen Wallpaper changed successfully.");
                } else {
                    LOG.warn("LockscreenOverlay result with code {}", result);
                    super.applyLockScreen(pathToWallpaper);
                }
            } else {
                throw new WallpaperException("Permission denied to change wallpaper.");
            }
        } catch (RuntimeException e) {
            // Runtime errors from the overlay or the fallback are wrapped in WallpaperException.
            // When that happens the re-disable step below is skipped.
            throw new WallpaperException("Failed to set wallpaper", e);
        }

        // Disable default wallpaper update
        setWallpaperChangeAllowed(false);
    }

    /**
     * Public so that callers can switch RestrictionPolicy's wallpaper-change permission directly.
     */
    public void setWallpaperChangeAllowed(final boolean enable) {
        LOG.debug("Enabling wallpaper change: {}", enable);
        restrictionPolicy.allowWallpaperChange(enable);
    }
}
