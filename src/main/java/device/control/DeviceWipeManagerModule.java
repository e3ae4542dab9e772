/*
 * Guice module for organization-owned managed profiles on API UPSIDE_DOWN_CAKE and later with the
 * Google detector. It maps WipeOperations to a single shared WipeDataHandler.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device-wipe-manager")
public final class DeviceWipeManagerModule extends DeviceWipeModule {

	/**
	 * super.configure() is not called, so none of DeviceWipeModule's configure bindings apply
	 * here; this binding is the whole configuration.
	 */
	@Override
	protected void configure() {
		bind(WipeOperations.class).to(WipeDataHandler.class).in(Singleton.class);
	}
}
