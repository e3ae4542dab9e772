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
 * Implements All Tethering feature control using RestrictionPolicy.
 */
public class AllTetheringFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public AllTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableAllTethering"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * Set All Tethering feature state
     */
    @Override
    protected void setFeatureState(final boolean state) {
        LogRegistry.register(new LogEntry("DisableAllTethering", !state));
        // RestrictionPolicy takes an "allow tethering" flag, so a state of true turns all
        // tethering off.
        restrictionPolicy.setTethering(!state);
    }

    /**
     * Gets All Tethering feature state.
     *
     * @return {@code false} if All Tethering are enabled.
     */
    @Override
    public Boolean currentFeatureState() {
        // This is read from the device on each call, so it reports true whenever tethering is off,
        // whatever turned it off.
        return !restrictionPolicy.isTetheringEnabled();
    }
}
