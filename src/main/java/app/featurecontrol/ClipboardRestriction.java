/*
 * Clipboard restriction built on CaptureRestriction. The constructor passes the injected MDM
 * policy manager, admin component and settings storage to the parent, together with the feature
 * key made from DisableClipboard and the constant 4.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.CaptureRestriction;

public class ClipboardRestriction extends CaptureRestriction {

    @Inject
    public ClipboardRestriction(final MdmPolicyManager manager, @Admin final ComponentName admin, final SettingsStorage settingsStorage) {
        super(manager, admin, settingsStorage, DeviceFeature.createKey("DisableClipboard"), 4);
    }
}
