/*
 * Guice module that, for the listed Samsung recipe groups in the two managed-device modes, binds
 * ApplicationManager to SamsungApplicationManager and ApplicationStopManager to
 * SamsungApplicationStopManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ModulePriority(10)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("app-control-manager")
public class SamsungApplicationManagerModule extends AbstractModule {
    @Override
    protected void configure() {
        // The concrete class is bound as a singleton too, so injecting SamsungApplicationManager
        // directly or through ApplicationManager gives the same instance.
        bind(SamsungApplicationManager.class).in(Singleton.class);

        bind(ApplicationStopManager.class).to(SamsungApplicationStopManager.class);
        bind(ApplicationManager.class).to(SamsungApplicationManager.class).in(Singleton.class);
    }
}
