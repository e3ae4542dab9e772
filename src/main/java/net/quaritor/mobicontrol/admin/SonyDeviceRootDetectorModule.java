/*
 * Guice module that makes SonyDeviceRootDetector the DeviceRootDetector for the listed Sony device
 * models. The annotations name the recipe group, detector group and module id under which the
 * module is selected.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId("root-detector")
public class SonyDeviceRootDetectorModule extends AbstractModule {

    @Override
    protected void configure() {
        // One shared detector per injector, so every consumer of DeviceRootDetector gets the same
        // Sony-backed instance.
        bind(DeviceRootDetector.class).to(SonyDeviceRootDetector.class).in(Singleton.class);
    }
}
