/*
 * Base for features that hold a device setting at a chosen value and keep watch on it.
 * changeFeatureState writes the value through SettingsStore and attaches observer, a callback into
 * revertFeatureState. When the callback reports no change, revertFeatureState calls apply() again.
 * The registered flag remembers whether the callback is attached, so it can be detached before the
 * next write.
 */
package devicepolicy2;

import net.quaritor.mobicontrol.featurecontrol.EnumFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionStatus;
import app.featurecontrol.SettingsStore;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public abstract class ObservableSettingFeature extends EnumFeature {

    private static final Logger LOG = LoggerFactory.getLogger(ObservableSettingFeature.class);

    /**
     * Two SettingsKey types meet here: this one names the watched setting, while featureKey names
     * the stored feature and supplies the log group.
     */
    private final devicepolicy2.SettingsKey settingKey;

    private final SettingsKey featureKey;

    private final SettingsStore observableSettings;

    private boolean registered;

    protected final StateListener observer = this::revertFeatureState;

    protected ObservableSettingFeature(SettingsStorage settingsStorage, SettingsKey settingFeatureKey, devicepolicy2.SettingsKey settingKey, SettingsStore observableSettingsFeatureManager) {
        super(settingsStorage, settingFeatureKey, DEFAULT_STATE);
        this.settingKey = settingKey;
        this.featureKey = settingFeatureKey;
        this.observableSettings = observableSettingsFeatureManager;
    }

    /**
     * A true stateChanged is ignored. A failed reapply is only logged, because this method
     * declares no checked exception to pass it on.
     */
    private void revertFeatureState(boolean stateChanged) {
        if (!stateChanged) {
            try {
                apply();
            } catch (FeatureControlException e) {
                LOG.error("Failed to revert change", e);
            }
        }
    }

    private void applyObservedState(RestrictionStatus desiredState) {
        // Logged on every call, even when nothing is attached.
        LogRegistry.register(new LogEntry("" + featureKey.getGroup() + "UNREGISTER_CONTENTS_OBSERVER", null));
        // Detaching before the write keeps the flag in step with the store, so a repeat call does
        // not attach the observer again while it is still attached.
        if (registered) {
            observableSettings.setDefault(observer);
            registered = false;
        }
        // Only ENABLED and DISABLED write the setting and re-attach the observer; any other status
        // leaves the setting as it is and the observer detached. ENABLED writes the store's
        // disabled value, and DISABLED writes its enabled value.
        if (desiredState == RestrictionStatus.ENABLED || desiredState == RestrictionStatus.DISABLED) {
            observableSettings.writeSetting(settingKey,
                    desiredState == RestrictionStatus.ENABLED
                            ? observableSettings.getDisabledValue()
                            : observableSettings.getEnabledValue());
            LogRegistry.register(new LogEntry("" + featureKey.getGroup() + "REGISTER_CONTENTS_OBSERVER", null));
            observableSettings.setValue(observer, settingKey);
            registered = true;
        }
    }

    @Override
    public boolean isEnabled() {
        return observableSettings.isSettingEnabled(settingKey);
    }

    @Override
    protected void changeFeatureState(RestrictionStatus desiredState) throws FeatureControlException {
        try {
            applyObservedState(desiredState);
        } catch (SecurityException ex) {
            // SecurityException is rewrapped so that callers deal only with
            // FeatureControlException.
            LOG.warn("Failed to set state, maybe we're not device owner?", ex);
            throw new FeatureControlException(ex);
        }
    }
}
