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
 * Implements Bluetooth Tethering feature control using RestrictionPolicy.
 */
public class BluetoothTetheringFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public BluetoothTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableBTTethering"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * Set Bluetooth Tethering feature state
     */
    @Override
    protected void setFeatureState(final boolean state) {
        LogRegistry.register(new LogEntry("DisableBTTethering", !(!state)));
        // The Bluetooth tethering setting is written only while tethering as a whole is enabled.
        // Otherwise the request is dropped without an error.
        if (restrictionPolicy.isTetheringEnabled()) {
            restrictionPolicy.setBluetoothTethering(!state);
        }
    }

    /**
     * Gets Bluetooth Tethering feature state.
     *
     * @return {@code false} if Bluetooth Tethering is enabled.
     */
    @Override
    public Boolean currentFeatureState() {
        // Reads the Bluetooth tethering flag directly, independent of the overall tethering flag
        // checked above.
        return !restrictionPolicy.isBluetoothTetheringEnabled();
    }
}
