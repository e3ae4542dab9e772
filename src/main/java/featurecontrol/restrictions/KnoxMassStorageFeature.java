/*
 * Stored boolean setting under the DisableMassStorage key, applied through Knox USB media-player
 * availability. Here "enabled" means the disabling restriction is on, so the value is inverted
 * both when writing and when reading.
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class KnoxMassStorageFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxMassStorageFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableMassStorage"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // Records the restriction before changing the device, so the log entry appears even if the
        // policy call throws.
        LogRegistry.register(
                new LogEntry("DisableMassStorage", !enabled)
        );
        // Inverted: enabled true makes the USB media player unavailable.
        restrictionPolicy.setUsbMediaPlayerAvailability(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Negates availability so that true means the restriction is on, the same sense as the
        // enabled argument above.
        return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
    }
}
