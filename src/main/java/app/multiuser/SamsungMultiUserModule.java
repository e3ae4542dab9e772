/*
 * Guice module under the multiuser id for the listed Samsung groups that binds the check to
 * UidMultiUserCheck. That check reports true when the process UID divided by 100000 is 0, so UID
 * 10123 gives true and UID 1010123 gives false.
 */
package app.multiuser;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup({ DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("multiuser")
public class SamsungMultiUserModule extends BaseMultiUserModule
{
	@Override
	protected void configure()
	{
		bind(MultiUserCheck.class).to(UidMultiUserCheck.class).in(Singleton.class);
	}
}
