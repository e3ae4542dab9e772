package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionStatus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public abstract class EnumFeature extends DeviceFeature<RestrictionStatus> {

    public static final RestrictionStatus DEFAULT_STATE = RestrictionStatus.NOT_IMPOSED;

    private final SettingsStorage settingsStorage;
    private final SettingsKey key;
    private final RestrictionStatus defaultState;

    protected EnumFeature(final SettingsStorage settingsStorage, final SettingsKey key, final RestrictionStatus defaultState) {
        super(key, defaultState);
        this.settingsStorage = settingsStorage;
        this.key = key;
        this.defaultState = defaultState;
    }

    protected EnumFeature(final SettingsStorage settingsStorage, final SettingsKey key,
                          final RestrictionStatus allowedState, final RestrictionStatus restrictedState) {
        super(key, allowedState, restrictedState);
        this.settingsStorage = settingsStorage;
        this.key = key;
        this.defaultState = allowedState;
    }

    /**
     * @return true if this function is enabled
     * @throws app.featurecontrol.FeatureControlException feature control exception
     */
    public abstract boolean isEnabled() throws FeatureControlException;

    @Override
    public final RestrictionStatus currentFeatureState() {
        return RestrictionStatus.UNKNOWN;
    }

    @Override
    public RestrictionStatus desiredFeatureState() {
        return RestrictionStatus.valueOf(settingsStorage.getValue(this.key).asInteger().or(defaultState.getCode()));
    }
}
