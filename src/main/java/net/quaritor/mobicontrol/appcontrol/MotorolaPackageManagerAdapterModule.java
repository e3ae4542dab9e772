/*
 * Binds PackageManagerAdapter to MotoAppInstallationService as a singleton for five Motorola
 * models on Jelly Bean or newer. Package operations requested through the adapter interface then
 * reach the Motorola installation service.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module for binding PackageManagerAdapter to MotoAppInstallationService when the device is API Level 16 or newer.
 */
@ModuleMarker
@RecipeGroup({DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN)
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("package-manager-adapter")
public class MotorolaPackageManagerAdapterModule extends AbstractModule {

    @Override
    protected void configure() {
        // This module uses com.google.inject.Singleton, while the app-control modules use
        // javax.inject.Singleton. Guice accepts either scope annotation.
        bind(PackageManagerAdapter.class).to(MotoAppInstallationService.class).in(Singleton.class);
    }

}
