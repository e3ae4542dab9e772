/*
 * Guice module that binds the default_application script command to DefaultAppCommand and binds a
 * singleton DefaultApplicationManager. The manager binding sits in its own overridable method, so
 * a subclass such as DefaultApplicationsModule57 can swap the implementation while configure keeps
 * the command binding.
 */
package app.lockdown3;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import commands.DefaultAppCommand;

/**
 * The default applications module
 */
@ManagedModes(
        DeviceModel2.AFW_MANAGED_DEVICE
)
@RecipeGroup(
        DeviceModel2.SAMSUNG_MDM55
)
@DetectorGroup({
        Vendor2.SAMSUNG,
        Vendor2.GOOGLE
})
@ModuleId("default-applications")
public class DefaultApplicationsModule55 extends BaseBindingsModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("default_application").to(DefaultAppCommand.class);
        bindDefaultApplicationManager();
    }

    protected void bindDefaultApplicationManager() {
        bind(DefaultApplicationManager.class).to(SamsungDefaultApplicationManager.class).in(Singleton.class);
    }
}
