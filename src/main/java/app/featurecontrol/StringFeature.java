/*
 * Base for features whose desired state is a string. desiredFeatureState reads the stored value
 * for the key from SettingsStorage and falls back to the default value, and changeFeatureState
 * passes the desired value to the subclass's applyValue.
 */
package app.featurecontrol;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public abstract class StringFeature extends DeviceFeature<String> {
    protected static final String EMPTY = "";
    private final SettingsStorage policy;
    private final SettingsKey store;

    protected StringFeature(SettingsStorage policy, SettingsKey store) {
        // The shorter constructor uses EMPTY as the default value.
        this(policy, store, EMPTY);
    }

    protected StringFeature(SettingsStorage policy, SettingsKey store, String defaultValue) {
        super(store, defaultValue);
        this.policy = policy;
        this.store = store;
    }

    @Override
    protected void changeFeatureState(String desiredState) throws FeatureControlException {
        applyValue(desiredState);
    }

    protected abstract void applyValue(String s) throws FeatureControlException;

    @Override
    protected String desiredFeatureState() {
        return policy.get(store).asString().or(getDefaultValue());
    }
}
