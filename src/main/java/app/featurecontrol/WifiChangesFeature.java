/*
 * Ties the key "DisableWifiChanges" to MdmWifiRestriction. It differs from
 * DisableWifiTetheringFeature only in its key and in the integer passed to the base, here 4.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.MdmWifiRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class WifiChangesFeature extends MdmWifiRestriction {
    @Inject
    public WifiChangesFeature(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName admin, final SettingsStorage settingsStorage) {
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableWifiChanges"),
                4);
    }
}
