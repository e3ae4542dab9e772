/*
 * Registers the passcode module for the AFW managed profile group, reusing the Android 7.0
 * passcode bindings.
 */
package net.quaritor.mobicontrol.auth;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@ModuleId("passcode")
public class AfwManagedProfilePassCodeModule extends Android70PassCodeModule {
}
