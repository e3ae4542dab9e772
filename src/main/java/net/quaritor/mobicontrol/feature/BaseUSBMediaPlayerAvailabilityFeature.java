package net.quaritor.mobicontrol.feature;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Provides the framework for implementing Samsung device feature control.
 */
public abstract class BaseUSBMediaPlayerAvailabilityFeature extends SettingsBooleanFeature {
    private final SettingsKey disableUsbMediaPlayer = SettingsKey.of("DeviceFeature", "DisableUsbMediaPlayer");
    private final SettingsKey disableKies = SettingsKey.of("DeviceFeature", "DisableKies");
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    protected BaseUSBMediaPlayerAvailabilityFeature(String featureKeyPrefix, SettingsStorage settingsStorage,
                                                    RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey(featureKeyPrefix));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        LogRegistry.register(new LogEntry("DisableUsbMediaPlayer", !enabled));
        LogRegistry.register(new LogEntry("DisableKies", !enabled));
        restrictionPolicy.setUsbMediaPlayerAvailability(!enabled);
    }

    @Override
    public boolean shouldFeatureBeEnabled() {
        return getSettingsStorage().getValue(disableUsbMediaPlayer).asBoolean().or(Boolean.FALSE) || getSettingsStorage().getValue(disableKies).asBoolean().or(Boolean.FALSE);
    }

    @Override
    public Boolean currentFeatureState() {
        return (!restrictionPolicy.isUsbMediaPlayerAvailable(false));
    }
}
