/*
 * Guice module under the "mdm-configuration" id, grouped with the three listed device models. It
 * binds MdmConfigurationManager to ZebraMdmConfigurationManager under the same id that the
 * not-supported module uses.
 */
package net.quaritor.mobicontrol.mdm;

import com.google.inject.AbstractModule;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Module for Zebra devices.
 */
@ManagedModes
@RecipeGroup({
        DeviceModel2.ZEBRA_MX321,
        DeviceModel2.ZEBRA_EMDK,
        DeviceModel2.ZEBRA_PLUS
})
@ModuleId("mdm-configuration")
public final class ZebraMdmConfigurationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MdmConfigurationManager.class).to(ZebraMdmConfigurationManager.class);
    }
}
