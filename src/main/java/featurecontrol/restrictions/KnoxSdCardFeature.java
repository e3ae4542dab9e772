/*
 * Stored boolean setting under the DisableSDCard key, applied through the Knox SD-card state. The
 * enabled flag means "SD card disabled", so the value is inverted when passed to the policy and
 * when read back from it.
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class KnoxSdCardFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxSdCardFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableSDCard"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // Logs the requested state before the policy call runs.
        LogRegistry.register(
                new LogEntry("DisableSDCard", !enabled)
        );
        // Example: enabled true passes false, which turns the SD card off.
        restrictionPolicy.setSdCardState(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // True when the SD card is off, matching the meaning of enabled in setFeatureState.
        return !restrictionPolicy.isSdCardEnabled();
    }
}
