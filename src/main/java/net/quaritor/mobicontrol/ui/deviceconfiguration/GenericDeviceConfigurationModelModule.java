/*
 * Guice module that binds DeviceConfigurationModel to BaseDeviceDetailsModel for managed modes. It
 * shares its module id with the managed-profile module, which binds the same interface.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.ui.models.BaseDeviceDetailsModel;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("device-configuration-model")
public class GenericDeviceConfigurationModelModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceConfigurationModel.class).to(BaseDeviceDetailsModel.class);
    }
}
