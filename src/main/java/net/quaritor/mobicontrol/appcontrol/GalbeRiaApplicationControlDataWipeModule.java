/*
 * Binds ApplicationDataWipeManager to GalbeRiaApplicationDataWipeManager as one singleton for the
 * five DeviceModel2 recipes listed, under the Vendor2.LG detector group and module id
 * "app-control-wipe-manager".
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Binds implementation of ApplicationDataWipeManager for LGE devices.
 *
 */
@RecipeGroup({
        // One data-wipe binding covers every listed model, including LG_MDM621, which gets its
        // installation bindings from a separate module.
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621
})
@DetectorGroup(Vendor2.LG)
@ModuleId("app-control-wipe-manager")
public class GalbeRiaApplicationControlDataWipeModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApplicationDataWipeManager.class).to(GalbeRiaApplicationDataWipeManager.class).in(Singleton.class);
    }
}
