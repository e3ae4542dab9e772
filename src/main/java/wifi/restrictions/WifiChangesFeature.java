/*
 * Exposes the DisableWifiChanges device feature over whichever WifiChangesRestriction Guice
 * injects. Setting the feature applies or removes the restriction, and the reported state is the
 * negation of isRestrictionActive.
 */
package wifi.restrictions;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class WifiChangesFeature extends SettingsBooleanFeature {

    private final WifiChangesRestriction changesRestriction;

    @Inject
    public WifiChangesFeature(final SettingsStorage settingsStorage, final WifiChangesRestriction changesRestriction) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiChanges"));
        this.changesRestriction = changesRestriction;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableWifiChanges", !enabled));

        // True applies the restriction and false removes it; the log entry is written first, with
        // the negated flag.
        if (enabled) {
            changesRestriction.applyRestriction();
        } else {
            changesRestriction.removeRestriction();
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Negated, so the feature reads as on when the injected implementation reports the
        // restriction inactive.
        return !changesRestriction.isRestrictionActive();
    }
}
