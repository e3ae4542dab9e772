/*
 * Guice module with ModuleId "device-wipe-manager" that binds WipeOperations to DeviceWipeHandler
 * in singleton scope. It is tagged for the AFW managed-device recipe, the Google vendor and a
 * minimum of API 34.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device-wipe-manager")
public final class AfwWipeManagerModule extends DeviceWipeModule {
@Override
protected void configure() {
  // configure() does not call super.configure(), so any bindings that DeviceWipeModule makes there
  // are not installed.
  bind(WipeOperations.class).to(DeviceWipeHandler.class).in(Singleton.class);
}
}
