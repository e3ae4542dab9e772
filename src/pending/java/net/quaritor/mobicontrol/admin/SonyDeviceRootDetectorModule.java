package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import policy.DeviceModel;
import policy.Vendor;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({DeviceModel.SONY_MDM4, DeviceModel.SONY_MDM7, DeviceModel.SONY_MDM71, DeviceModel.SONY_MDM8})
@DetectorGroup(Vendor.SONY)
@ModuleId("root-detector")
public class SonyDeviceRootDetectorModule extends AbstractModule {

    @Override
    protected void configure() {
        // One shared DeviceRootDetector instance per injector for these Sony recipe groups.
        bind(DeviceRootDetector.class).to(SonyDeviceRootDetector.class).in(Singleton.class);
    }
}
