/*
 * Reads the Auth setting ManagedDeviceDisableSwipe, which says whether the lockscreen swipe should
 * be disabled.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class DisableSwipePolicyStorage {

    private final static SettingsKey DISABLE_LOCKSCREEN_SWIPE =
            SettingsKey.of("Auth", "ManagedDeviceDisableSwipe");

    private final SettingsStorage settingsStorage;

    @Inject
    public DisableSwipePolicyStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Returns false when the stored value is absent or yields no boolean.
     */
    public boolean isDisableLockscreenSwipe() {
        return settingsStorage.get(DISABLE_LOCKSCREEN_SWIPE)
                .asBoolean()
                .or(false);
    }
}
