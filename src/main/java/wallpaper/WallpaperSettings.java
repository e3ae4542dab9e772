/*
 * Reads and writes the wallpaper feature's values in settings storage: home and lock image paths,
 * whether the lock screen uses its own image, and a profile-installed flag. Getters fall back to
 * an empty string or false when a value is absent, so callers never get null. The installed flag
 * uses a separate section name from the wallpaper keys and has its own clear method, which
 * WallpaperSection calls after clearAll.
 */
package wallpaper;

import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class WallpaperSettings extends SectionPayload {
    public static final String FEATURE_NAME = "Wallpaper";
    public static final String PROFILE_NAME = "WallpaperProfile";

    private static final SettingsKey PROFILE_INSTALLED_KEY = SettingsKey.of(PROFILE_NAME, "isWallpaperProfileInstalled");
    private static final SettingsKey LOCK_KEY = SettingsKey.of(FEATURE_NAME, "lock");
    private static final SettingsKey HOME_KEY = SettingsKey.of(FEATURE_NAME, "home");
    private static final SettingsKey USE_DIFFERENT_LOCK_KEY = SettingsKey.of(FEATURE_NAME,
            "useDifferentLockScreenWallpaper");

    @Inject
    public WallpaperSettings(final SettingsStorage storage) {
        super(FEATURE_NAME, storage);
    }

    public void markProfileInstalled() {
        // Stored as the integer 1; isProfileInstalled reads the same key as a boolean.
        storage.setValue(PROFILE_INSTALLED_KEY, StorageValue.of(1));
    }

    public String getHomeWallpaper() {
        // Calls storage twice, once to test for a value and once to read it.
        return storage.getValue(HOME_KEY).asString().isPresent()
                ? storage.getValue(HOME_KEY).asString().get()
                : "";
    }

    public String getLockWallpaper() {
        return storage.getValue(LOCK_KEY).asString().isPresent()
                ? storage.getValue(LOCK_KEY).asString().get()
                : "";
    }

    public boolean usesDifferentLockScreen() {
        // Defaults to false, so the lock image is applied only when this key is explicitly set.
        return storage.getValue(USE_DIFFERENT_LOCK_KEY).asBoolean().or(false);
    }

    public boolean isProfileInstalled() {
        return storage.getValue(PROFILE_INSTALLED_KEY).asBoolean().or(false);
    }

    public void clearProfileInstalled() {
        storage.deleteKey(PROFILE_INSTALLED_KEY);
    }
}
