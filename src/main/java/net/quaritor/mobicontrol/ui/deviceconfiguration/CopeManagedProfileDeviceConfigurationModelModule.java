/*
 * Guice module that binds DeviceConfigurationModel to the managed-profile details model for this
 * recipe group. It shares its module id with the generic module, which binds the same interface.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@ModuleId("device-configuration-model")
public class CopeManagedProfileDeviceConfigurationModelModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceConfigurationModel.class).to(CopeManagedProfileDeviceDetailsModel.class);
    }
}
