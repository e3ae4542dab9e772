/*
 * Guice module for the work-managed device mode and two recipes that backs MobileDataController
 * with ServiceMobileDataController as a singleton and maps setmobiledata to MobileDataCommand. It
 * works like KnoxMobileDataModule but uses a different controller and priority 10.
 */
package mobiledata2;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModulePriority;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import connectivity.MobileDataCommand;

/**
 * Contains mobile data module dependencies for the agent on Android Enterprise
 */
@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@ModulePriority(10)
@RecipeGroup({DeviceModel2.SOTI_MDM127, DeviceModel2.SOTI_MDM22})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("mobile-settings")
public final class ServiceMobileDataModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        bind(MobileDataController.class).to(ServiceMobileDataController.class)
                .in(Singleton.class);

        getScriptCommandBinder()
                .addBinding("setmobiledata").to(MobileDataCommand.class).in(Singleton.class);
    }
}
