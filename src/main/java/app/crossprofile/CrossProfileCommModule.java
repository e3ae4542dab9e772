/*
 * Registers the cross-profile command under its COMMAND_NAME in the script command map and makes
 * the package manager and store singletons, so every user shares one of each. The annotations tie
 * the module to managed-profile models, Android R and up, and the Google group;
 * setCrossProfilePackages, which the manager calls, exists only from API 30.
 */
package app.crossprofile;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cross-profile-communication-script-command")
public class CrossProfileCommModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(CrossProfileCommand.COMMAND_NAME).to(CrossProfileCommand.class)
                .in(Singleton.class);
        bind(CrossProfilePackagesManager.class).in(Singleton.class);
        bind(CrossProfilePackagesStore.class).in(Singleton.class);
    }
}
