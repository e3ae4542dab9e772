/*
 * Guice module for managed modes that binds the device policy handler interface to the Android
 * implementation, with no scope set in this binding.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("device-policy-manager")
public class DevicePolicyManagerHandlerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DevicePolicyManagerHandler.class).to(AndroidDevicePolicyManagerHandler.class);
    }
}
