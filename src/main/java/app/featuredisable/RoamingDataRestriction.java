/*
 * Implements the DisableRoamingDataUsage setting over SettingsBooleanFeature with an injected
 * RoamingPolicy. A true feature state means roaming data is off. setFeatureState calls
 * setRoamingData with the negated flag, and currentFeatureState returns the negation of
 * isRoamingDataEnabled. No LogRegistry entry is written for these changes.
 */
package app.featuredisable;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RoamingPolicy;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class RoamingDataRestriction extends SettingsBooleanFeature {

    RoamingPolicy roamingPolicy;


    @Inject
    public RoamingDataRestriction(SettingsStorage settingsStorage, RoamingPolicy roamingPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableRoamingDataUsage"));
        this.roamingPolicy = roamingPolicy;

    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        roamingPolicy.setRoamingData(!enabled);
    }


    @Override
    public Boolean currentFeatureState() {
        return !roamingPolicy.isRoamingDataEnabled();
    }
}
