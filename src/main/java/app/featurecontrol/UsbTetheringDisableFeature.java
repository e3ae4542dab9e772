/*
 * Registers the DisableUSBTethering device-feature key with MdmUsbRestriction, passing code 1. The
 * base class holds all read and apply behaviour and works with the injected MDM policy manager,
 * admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;
import mdm.restriction.MdmUsbRestriction;

/**
 * That class is responsible for deactivating USB tethering by MDM API.
 */
public class UsbTetheringDisableFeature extends MdmUsbRestriction {

    @Inject
    public UsbTetheringDisableFeature(MdmPolicyManager mdmPolicyManager,
                                      @Admin ComponentName admin,
                                      SettingsStorage storage) {
        super(mdmPolicyManager, admin, storage, DeviceFeature.createKey("DisableUSBTethering"), 1);
    }

}
