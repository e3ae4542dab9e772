/*
 * SD card restriction for the "PersistEncryption" device-feature setting. It passes the value 2 to
 * SdcardRestriction along with the injected policy manager, admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.SdcardRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class PersistEncryptionFeature extends SdcardRestriction {

    @Inject
    public PersistEncryptionFeature(final MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminName, SettingsStorage settingsStorage) {
        super(mdmPolicyManager, adminName, settingsStorage, DeviceFeature.createKey("PersistEncryption"), 2);
    }
}
