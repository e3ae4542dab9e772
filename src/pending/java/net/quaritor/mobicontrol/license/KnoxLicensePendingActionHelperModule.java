/*
 * Guice module for managed modes on the SAMSUNG_ELM recipe set, under module ID licenseActivation,
 * that binds LicensePendingActionHelper to the Knox implementation.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.AbstractModule;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeSet;
import app.modules.ModuleId;

@ManagedModes
@RecipeSet(DeviceModel2.SAMSUNG_ELM)
@ModuleId("licenseActivation")
public final class KnoxLicensePendingActionHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(LicensePendingActionHelper.class).to(KnoxLicensePendingActionHelper.class);
    }
}
