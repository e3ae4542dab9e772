/*
 * Guice module for the listed managed modes and device recipes that binds MobileDataController to
 * CustomDeviceMobileDataController and registers the setmobiledata script command. It shares the
 * module id mobile-settings with MobileDataModule, ServiceMobileDataModule and
 * StubMobileDataModule, each of which binds the controller to a different class, and it carries
 * priority 9 where ServiceMobileDataModule carries 10.
 */
package mobiledata2;

import javax.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModulePriority;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import connectivity.MobileDataCommand;

@ManagedModes({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModulePriority(9)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_KNOX1, DeviceModel2.SAMSUNG_KNOX2, DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23, DeviceModel2.SAMSUNG_KNOX24, DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("mobile-settings")
public final class KnoxMobileDataModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        // Singleton scope gives one shared controller instance per injector.
        bind(MobileDataController.class).to(CustomDeviceMobileDataController.class)
                .in(Singleton.class);

        getScriptCommandBinder()
                .addBinding("setmobiledata").to(MobileDataCommand.class).in(Singleton.class);
    }
}
