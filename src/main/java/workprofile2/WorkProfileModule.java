/*
 * Guice bindings for the work-profile feature; its annotations list three managed-profile device
 * models, the Google vendor and the module id. It binds the settings and manager, registers the
 * toggle command under its script name, and adds a snapshot item.
 */
package workprofile2;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Guice module for managing work profile.
 */
@RecipeGroup({
		DeviceModel2.AFW_MANAGED_PROFILE,
		DeviceModel2.AFW_COPE_MANAGED_PROFILE,
		DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-disable-profile")
public class WorkProfileModule extends BaseBindingsModule
{
	@Override
	protected void configure()
	{
		bind(WorkProfileSettings.class);
		bind(WorkProfileManager.class);

		// Keyed by WORK_PROFILE_SCRIPT_NAME, so the script command "afw_work_profile" resolves to
		// ToggleWorkProfileCommand.
		getScriptCommandBinder().addBinding(ToggleWorkProfileCommand.WORK_PROFILE_SCRIPT_NAME)
				.to(ToggleWorkProfileCommand.class);

		// Adds WorkProfileSnapshotItem to the snapshot item bindings as one shared singleton.
		getSnapshotItemBinder().addBinding().to(workprofilesnapshot.WorkProfileSnapshotItem.class).in(Singleton.class);
	}
}
