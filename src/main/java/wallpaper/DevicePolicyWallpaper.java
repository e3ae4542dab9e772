package wallpaper;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wallpaper handler that also manages the DISALLOW_SET_WALLPAPER user restriction through
 * DevicePolicyManager and the admin component. Applying sets the wallpaper through the parent
 * class and then adds the restriction. Clearing removes the wallpaper and then lifts the
 * restriction. If the parent step throws, the restriction is left as it was.
 */
public class DevicePolicyWallpaper extends LockScreenWallpaper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyWallpaper.class);

    private final DevicePolicyManager devicePolicy;
    private final ComponentName adminComponent;

    @Inject
    public DevicePolicyWallpaper(final WallpaperManager wallpaperManager,
                                 final WallpaperSettings wallpaperSettings,
                                 final DevicePolicyManager devicePolicy,
                                 final @Admin ComponentName adminComponent) {
        super(wallpaperManager, wallpaperSettings);
        this.devicePolicy = devicePolicy;
        this.adminComponent = adminComponent;
    }

    /**
     * When true, the restriction is cleared; when false, it is added. A SecurityException, for
     * example when the component is not an active admin, is rethrown as a WallpaperException.
     */
    private void setWallpaperRestriction(final boolean releaseRestriction) throws WallpaperException {
        try {
            if (releaseRestriction) {
                devicePolicy.clearUserRestriction(adminComponent, UserManager.DISALLOW_SET_WALLPAPER);
            } else {
                devicePolicy.addUserRestriction(adminComponent, UserManager.DISALLOW_SET_WALLPAPER);
            }
        } catch (final SecurityException ex) {
            throw new WallpaperException("failed to set wallpaper user restriction", ex);
        }
    }

    @Override
    public void clear() throws WallpaperException {
        super.clear();
        LOGGER.info("clearing user restriction: {}", UserManager.DISALLOW_SET_WALLPAPER);
        // This runs only after super.clear() succeeds, so the restriction stays in place when
        // removing the wallpaper fails.
        this.setWallpaperRestriction(true);
    }

    @Override
    public void apply(final String wallpaperPath) throws WallpaperException {
        super.apply(wallpaperPath);
        LOGGER.info("applying user restriction: {}", UserManager.DISALLOW_SET_WALLPAPER);
        // The restriction is added after the image is set, so the device's own attempt to set the
        // wallpaper is not blocked.
        this.setWallpaperRestriction(false);
    }
}
