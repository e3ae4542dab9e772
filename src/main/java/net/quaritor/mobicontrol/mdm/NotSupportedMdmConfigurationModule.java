package net.quaritor.mobicontrol.mdm;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Module for vendors that do not support device configuration.
 */
@ManagedModes
@ModuleId("mdm-configuration")
public final class NotSupportedMdmConfigurationModule extends AbstractModule {
    @Override
    protected void configure() {
        // Uses the same module id as ZebraMdmConfigurationModule, and both bind
        // MdmConfigurationManager.
        bind(MdmConfigurationManager.class).to(NotSupportedMdmConfigurationManager.class);
    }
}
