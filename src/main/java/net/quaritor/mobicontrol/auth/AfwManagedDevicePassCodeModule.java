/*
 * Registers the passcode module with the default passcode bindings for the AFW managed device and
 * COPE managed device groups.
 */
package net.quaritor.mobicontrol.auth;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@ModuleId("passcode")
public class AfwManagedDevicePassCodeModule extends DefaultPassCodeModule {
}
