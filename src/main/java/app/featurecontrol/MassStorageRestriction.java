/*
 * Mass storage restriction built on MdmUsbRestriction. The constructor forwards the injected MDM
 * policy manager, admin component and settings storage, along with the feature key made from
 * DisableMassStorage and the constant 4.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.MdmUsbRestriction;

public class MassStorageRestriction extends MdmUsbRestriction {

    @Inject
    public MassStorageRestriction(final MdmPolicyManager manager, @Admin final ComponentName admin, final SettingsStorage settingsStorage) {
        super(manager, admin, settingsStorage, DeviceFeature.createKey("DisableMassStorage"), 4);
    }
}
