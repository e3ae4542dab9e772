package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Share list
 */
public class ShareListFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Share list feature constructor
     *
     * @param settingsStorage granular setting storage
     * @param restrictionPolicy KNOX API
     */
    @Inject
    public ShareListFeature(SettingsStorage settingsStorage,
                            RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableShareList"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * Enable/disable share list
     *
     * @param state - requested state
     * @throws FeatureControlException if KNOX call failed
     */
    @Override
    protected void setFeatureState(final boolean state) throws FeatureControlException {
        // The log entry is written before the Knox call, so it is recorded even if that call
        // fails.
        LogRegistry.register(new LogEntry("DisableShareList", !state));

        // API side represents this policy in opposite way,
        // so we need to revert it here
        restrictionPolicy.allowShareList(!state);
    }

    /**
     * Gets share list state
     * @return current state. True if restriction is in place
     * @throws FeatureControlException - throws if KNOX call failed
     */
    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // API side represents this policy in opposite way,
        // so we need to revert it here
        return !restrictionPolicy.isShareListAllowed();
    }
}
