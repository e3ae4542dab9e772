/*
 * Advanced-settings module variant annotated for the COPE managed-device recipe group and the
 * Google detector group. It swaps in CopeManagedDeviceConfigLoader as one shared singleton startup
 * loader.
 */
package app.advancedsettings;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup (DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = 26)
@DetectorGroup (Vendor2.GOOGLE)
@ModuleId ("advanced-settings")
public class AfwCopeManagedDeviceModule extends AdvancedSettingsModule
{
    @Override
    protected void configureStartupLoader() {
        bind(CopeManagedDeviceConfigLoader.class).in(Singleton.class);
        bind(StartupConfigLoader.class).to(CopeManagedDeviceConfigLoader.class).in(Singleton.class);
    }
}
