/*
 * Guice module, tagged for the listed Samsung MDM models and the Samsung vendor detector and
 * marked with ContextMarker. It binds ApplicationInstallationInfoManager to
 * SamsungInstallationInfoManager in singleton scope, so every injection point shares one instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

/**
 * Samsung application installation info manager module.
 */
@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("app-installation-info-manager")
public class SamsungApplicationInstallationInfoManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationInstallationInfoManager.class).to(SamsungInstallationInfoManager.class).in(Singleton.class);
    }
}
