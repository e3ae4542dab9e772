/*
 * A cellular data restriction built on the vendor MDM policy manager under the feature key
 * DisableCellularData. All behaviour is inherited from CellularRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.CellularRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class CellularDataRestriction extends CellularRestriction
{

	@Inject
	public CellularDataRestriction(final MdmPolicyManager galmerioPolicyManager, @Admin final ComponentName admin,
			final SettingsStorage settings)
	{
		// The feature key and the fixed value 8 are passed unchanged to the base constructor.
		super(galmerioPolicyManager, admin, settings, DeviceFeature.createKey("DisableCellularData"),
				8);
	}
}
