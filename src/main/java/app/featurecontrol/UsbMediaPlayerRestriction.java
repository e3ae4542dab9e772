/*
 * USB media player restriction on the same MdmUsbRestriction parent as MassStorageRestriction. The
 * constructor forwards the injected MDM policy manager, admin component and settings storage with
 * the feature key made from DisableUsbMediaPlayer and the constant 8, where MassStorageRestriction
 * passes 4.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.MdmUsbRestriction;

public class UsbMediaPlayerRestriction extends MdmUsbRestriction {

    @Inject
    public UsbMediaPlayerRestriction(final MdmPolicyManager manager, @Admin final ComponentName admin, final SettingsStorage settingsStorage) {
        super(manager, admin, settingsStorage, DeviceFeature.createKey("DisableUsbMediaPlayer"), 8);
    }
}
