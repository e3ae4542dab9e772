/*
 * Advanced-settings module variant annotated for the COPE managed-profile recipe group, Oreo and
 * later, and the Google detector group. It differs from the base module only in which startup
 * loader gets bound.
 */
package app.advancedsettings;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup (DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup (Vendor2.GOOGLE)
@ModuleId ("advanced-settings")
public class AfwCopeManagedProfileModule extends AdvancedSettingsModule {
    @Override
    protected void configureStartupLoader() {
        bind(CopeManagedProfileConfigLoader.class).in(Singleton.class);
        // The linked binding resolves through the singleton binding above, so StartupConfigLoader
        // and CopeManagedProfileConfigLoader injections share one instance.
        bind(StartupConfigLoader.class).to(CopeManagedProfileConfigLoader.class).in(Singleton.class);
    }
}
