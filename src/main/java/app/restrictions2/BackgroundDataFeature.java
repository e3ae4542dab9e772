package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * <p>
 * Implements Background Data feature control using RestrictionPolicy.
 */
public class BackgroundDataFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public BackgroundDataFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableBackgroundData"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * Set Background Data feature state
     */
    @Override
    protected void setFeatureState(final boolean state) {
        LogRegistry.register(new LogEntry("DisableBackgroundData", !state));
        // The policy call takes an "allow" flag, so a state of true turns background data off.
        restrictionPolicy.setBackgroundData(!state);
    }

    /**
     * Gets Background Data feature state.
     *
     * @return {@code false} if Background Data are enabled.
     */
    @Override
    public Boolean currentFeatureState() {
        // This is read from the device on each call, not from the stored setting.
        return !restrictionPolicy.isBackgroundDataEnabled();
    }
}
