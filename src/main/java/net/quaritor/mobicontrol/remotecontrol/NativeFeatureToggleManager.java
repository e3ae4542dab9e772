/*
 * Reports whether a remote-control feature is on by reading that feature's value from the native
 * settings store.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;

import app.remotecontrol.FeatureChecker;
import app.settings.NativeSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote control feature manager; a feature is enabled when its native setting is "1".
 */
public class NativeFeatureToggleManager implements FeatureChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(NativeFeatureToggleManager.class);

    private final NativeSettingsStore nativeSharedPreferenceStorage;

    @Inject
    public NativeFeatureToggleManager(NativeSettingsStore nativeSharedPreferenceStorage) {
        this.nativeSharedPreferenceStorage = nativeSharedPreferenceStorage;
    }

    @Override
    public boolean isFeatureEnabled(String feature) {
        // A missing setting reads as "0", and only the exact string "1" counts as enabled, so
        // values such as "true" or " 1" report false.
        String isEnabled = nativeSharedPreferenceStorage.getString(feature, "0");
        LOGGER.debug("feature {} : {}", feature, isEnabled);
        return "1".equals(isEnabled);
    }
}
