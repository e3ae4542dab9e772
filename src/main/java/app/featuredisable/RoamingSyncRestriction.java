/*
 * Implements the DisableRoamingSyncing setting over SettingsBooleanFeature with an injected
 * RoamingPolicy. A true feature state means roaming sync is off. setFeatureState calls
 * setRoamingSync with the negated flag, and currentFeatureState returns the negation of
 * isRoamingSyncEnabled. No LogRegistry entry is written for these changes.
 */
package app.featuredisable;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RoamingPolicy;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class RoamingSyncRestriction extends SettingsBooleanFeature {

    RoamingPolicy roamingPolicy;


    @Inject
    public RoamingSyncRestriction(SettingsStorage settingsStorage, RoamingPolicy roamingPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableRoamingSyncing"));
        this.roamingPolicy = roamingPolicy;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        roamingPolicy.setRoamingSync(!enabled);

    }

    @Override
    public Boolean currentFeatureState() {
        return !roamingPolicy.isRoamingSyncEnabled();
    }

}
