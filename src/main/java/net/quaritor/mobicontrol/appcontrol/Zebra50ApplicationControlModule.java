/*
 * Narrows ZebraApplicationControlModule to Lollipop or newer. Through the parent's hook, it
 * changes only the application control manager binding, to Plus50ApplicationControlManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module for providing Application control specific implementations for Zebra devices with Lollipop
 */
@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("app-control")
public class Zebra50ApplicationControlModule extends ZebraApplicationControlModule {

    @Override
    protected void configureApplicationControlManager() {
        // The parent configure calls this in place of its own PlusApplicationControlManager
        // binding.
        bind(ApplicationControlManager.class).to(Plus50ApplicationControlManager.class).in(Singleton.class);
    }
}
