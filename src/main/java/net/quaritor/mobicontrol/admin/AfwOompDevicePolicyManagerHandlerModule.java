/*
 * For organization-owned managed profiles from API level R, binds DevicePolicyManagerHandler to
 * AfwOompDevicePolicyManagerHandler.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

@RecipeGroup(value = DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId("device-policy-manager")
public final class AfwOompDevicePolicyManagerHandlerModule extends Android110DevicePolicyManagerHandlerModule {
    @Override
    protected void configure() {
        // super.configure() is not called, so this unscoped binding is the only one this module
        // makes.
        bind(DevicePolicyManagerHandler.class).to(AfwOompDevicePolicyManagerHandler.class);
    }
}
