package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import mdm.restriction.CellularRestriction;
import app.settings.SettingsStorage;

/**
 * <p>Disables voice roaming on Galmerio devices.
 * </p>
 */
public class RoamingVoiceRestriction extends CellularRestriction {

    /**
     * Basic constructor for the policy.
     *
     * @param mdmPolicyManager Galmerio MDM manager
     * @param admin            Admin cn
     * @param settingsStorage  SettingsStorage.
     */
    @Inject
    public RoamingVoiceRestriction(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName admin,
                                final SettingsStorage settingsStorage) {
        // Stored under the "DisableRoamingVoice" key. The key and the value 1 are passed unchanged
        // to CellularRestriction.
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableRoamingVoice"), 1);
    }
}
