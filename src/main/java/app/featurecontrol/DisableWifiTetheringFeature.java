/*
 * Ties the key "DisableWifiTethering" to MdmWifiRestriction with the MDM policy manager and admin
 * component. It differs from WifiChangesFeature only in its key and in the integer passed to the
 * base, here 8.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.MdmWifiRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

/**
 * Wifi tethering feature implementation.
 */
public class DisableWifiTetheringFeature extends MdmWifiRestriction {
    @Inject
    public DisableWifiTetheringFeature(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName admin, final SettingsStorage settingsStorage) {
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableWifiTethering"),
                8);
    }
}
