/*
 * Parent-profile restriction feature linking the DisableMobileNetworkManagement setting to
 * DISALLOW_CONFIG_MOBILE_NETWORKS. It is applied through the RestrictionController qualified with
 * @ParentProfile, not the unqualified one.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.core.ParentProfile;
import app.settings.SettingsStorage;

public final class DisableMobileNetworkFeature extends ParentProfileRestrictionFeature {

    @Inject
    public DisableMobileNetworkFeature(
            SettingsStorage settingsStorage,
            @ParentProfile RestrictionController restrictionController) {
        super(
                "DisableMobileNetworkManagement",
                RestrictionType.DISALLOW_CONFIG_MOBILE_NETWORKS,
                settingsStorage,
                restrictionController);
    }

}
