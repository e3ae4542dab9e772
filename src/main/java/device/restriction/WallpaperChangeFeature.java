/*
 * Blocks or allows wallpaper changes through the Knox restriction policy. Before writing, it
 * checks the profile settings and skips the write entirely when the Wallpaper section has entries.
 * It keeps its own reference to the same SettingsStorage that is passed to the base class, for use
 * in that check.
 */
package device.restriction;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls wallpaperChange restrictions.
 */
public class WallpaperChangeFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(WallpaperChangeFeature.class);

    private final RestrictionPolicy restrictionPolicy;
    private final SettingsStorage profileSettings;

    @Inject
    public WallpaperChangeFeature(SettingsStorage profileSettings, RestrictionPolicy restrictionPolicy) {
        super(profileSettings, DeviceFeature.createKey("DisableWallpaperChange"));
        this.restrictionPolicy = restrictionPolicy;
        this.profileSettings = profileSettings;
    }

    @Override
    protected void setFeatureState(boolean disable) throws FeatureControlException {

        // A non-empty Wallpaper section makes the method return before logging or touching the
        // policy. The requested flag and the device state may then differ, and currentFeatureState
        // still reports the device's value.
        if (this.profileSettings.getSection("Wallpaper").size() > 0) {
            logger.warn("Wallpaper payload conflict detected, bail out ...");
            return;
        }

        LogRegistry.register(new LogEntry("DisableWallpaperChange", !disable));
        // The policy's result is ignored and its exceptions propagate to the caller.
        this.restrictionPolicy.allowWallpaperChange(!disable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !restrictionPolicy.isWallpaperChangeAllowed();
    }
}
