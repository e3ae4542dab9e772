/*
 * Base for features whose desired state is a RestrictionLevel stored as an integer code under the
 * feature's key.
 */
package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.RestrictionLevel;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public abstract class SettingStateFeature extends DeviceFeature<RestrictionLevel> {

    public static final RestrictionLevel DEFAULT_STATE = RestrictionLevel.ALLOWED;

    private final SettingsStorage settingsStorage;
    private final SettingsKey settingKey;
    private final RestrictionLevel defaultState;

    protected SettingStateFeature(SettingsStorage settingsStorage, SettingsKey key, RestrictionLevel defaultState) {
        super(key, defaultState);

        this.settingsStorage = settingsStorage;
        this.settingKey = key;
        this.defaultState = defaultState;
    }

    @Override
    protected RestrictionLevel desiredFeatureState() {
        return RestrictionLevel.valueOf(settingsStorage.getValue(settingKey).asInteger().or(defaultState.getCode()));
    }
}
