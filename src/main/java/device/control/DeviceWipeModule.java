/*
 * Guice module, annotated for the managed-device, COPE and organization-owned profile models from
 * Lollipop on, that binds WipeOperations to one shared FactoryResetCommand, so every wipe request
 * goes through that single instance.
 */
package device.control;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device-wipe-manager")
public class DeviceWipeModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(WipeOperations.class)
				.to(FactoryResetCommand.class)
				.in(Singleton.class);
	}
}
