/*
 * A USB debugging restriction built on the vendor MDM policy manager under the feature key
 * DisableUSBDebugging. All behaviour is inherited from MdmUsbRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.MdmUsbRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class UsbDebuggingRestriction extends MdmUsbRestriction
{
	@Inject
	public UsbDebuggingRestriction(final MdmPolicyManager galmerioPolicyManager, @Admin final ComponentName admin,
			final SettingsStorage settings)
	{
		// The feature key and the fixed value 2 are passed unchanged to the base constructor.
		super(galmerioPolicyManager, admin, settings, DeviceFeature.createKey("DisableUSBDebugging"),
				2);
	}
}
