/*
 * Changes only the application control manager for two Motorola models on Lollipop or newer. Every
 * other binding comes from MotorolaApplicationControlModule.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module for providing Application control specific implementations for Motorola devices with Lollipop.
 */
@ModuleMarker
@RecipeGroup({DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("app-control")
public class Motorola50ApplicationControlModule extends MotorolaApplicationControlModule {
    // The parent configure calls this hook last, so this binding takes the place of
    // PlusApplicationControlManager and the parent's other bindings stay as they are.
    @Override
    protected void configureApplicationControlManager() {
        bind(ApplicationControlManager.class).to(Plus50ApplicationControlManager.class).in(Singleton.class);
    }
}
