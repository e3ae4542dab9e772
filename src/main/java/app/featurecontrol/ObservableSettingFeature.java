package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.SettingsKey;
import devicepolicy2.StateListener;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Auxiliary feature. It should be used to make sure that some settings should always be enabled when the feature is enabled.
 * Feature is enabled if {@link #setFeatureState(boolean)} is called with {@code true}.
 * While the feature is enabled, changes of the observed setting are listened to; when the setting is switched off,
 * it is enabled again and a toast message is shown.
 */
public abstract class ObservableSettingFeature extends SettingsBooleanFeature {

    private final SettingsStore observableFeatureManager;
    private final SettingsKey settingKey;
    private final TimedValueCache toaster;
    /**
     * Kept as a field so that the very same listener object is registered and later unregistered.
     */
    private final StateListener changeListener = enabled -> onObservedSettingChanged(this, enabled);
    /**
     * Held in memory only. It is false after construction until setFeatureState runs.
     */
    private boolean featureEnabled;
    /**
     * Set only by startObserving and cleared only by stopObserving.
     */
    private boolean listening;

    @Inject
    public ObservableSettingFeature(
            final SettingsStore observableSettingsFeatureManager,
            final SettingsKey key,
            final TimedValueCache toaster,
            final SettingsStorage settingsStorage,
            final String featureKey
    ) {
        super(settingsStorage, DeviceFeature.createKey(featureKey));
        this.observableFeatureManager = observableSettingsFeatureManager;
        this.settingKey = key;
        this.toaster = toaster;
    }

    private boolean isObservedSettingOn() {
        return observableFeatureManager.isSettingEnabled(settingKey);
    }

    /**
     * Called on every enable, so repeated enables register the listener again.
     */
    private void startObserving() {
        observableFeatureManager.setValue(changeListener, settingKey);
        listening = true;
    }

    /**
     * Acts only when the setting switches off, the feature is enabled and the store reports the
     * setting on. It then re-enables the setting and posts the toast message.
     */
    private static void onObservedSettingChanged(ObservableSettingFeature feature, boolean enabled) {
        if (!enabled && feature.currentFeatureState() && feature.isObservedSettingOn()) {
            feature.observableFeatureManager.enableSetting(feature.settingKey);
            feature.toaster.updateValue(feature.getToastMessage());
        }
    }

    /**
     * The guard unregisters only when a registration is active, so a disable with no earlier
     * enable does nothing.
     */
    private void stopObserving() {
        if (listening) {
            observableFeatureManager.setDefault(changeListener);
            listening = false;
        }
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // The flag is stored before the setting is touched, so a callback fired during the change
        // already sees the new state.
        featureEnabled = enabled;
        if (enabled) {
            observableFeatureManager.enableSetting(settingKey);
            startObserving();
        } else {
            observableFeatureManager.disableSetting(settingKey);
            stopObserving();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return featureEnabled;
    }
}
