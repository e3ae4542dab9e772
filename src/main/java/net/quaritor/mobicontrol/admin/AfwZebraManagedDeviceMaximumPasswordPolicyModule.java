/*
 * On Zebra EMDK devices running in managed-device mode, makes
 * AfwZebraManagedDeviceMaximumPasswordPolicyProcessor the single shared
 * MaximumPasswordPolicyProcessor. It uses the same module id as the plain managed-device password
 * module.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@ManagedModes(value = DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(value = DeviceModel2.ZEBRA_EMDK)
@ModuleId("device-maximum-passwords")
public final class AfwZebraManagedDeviceMaximumPasswordPolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MaximumPasswordPolicyProcessor.class).to(AfwZebraManagedDeviceMaximumPasswordPolicyProcessor.class).in(Singleton.class);
    }
}
