package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import policy.DeviceModel;
import policy.Vendor;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel.AFW_MANAGED_DEVICE, DeviceModel.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = 28)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("app-control")
public class Afw90ManagedDeviceApplicationControlModule extends AfwManagedDeviceApplicationControlModule {
    // Only the start manager binding is replaced here, so notification-view intents get the
    // lockdown-aware handling below. Every other binding comes from the parent module.
    @Override
    protected void bindApplicationStartManager() {
        bind(ApplicationStartManager.class).to(Afw90ManagedDeviceApplicationStartManager.class).in(Singleton.class);
    }
}
