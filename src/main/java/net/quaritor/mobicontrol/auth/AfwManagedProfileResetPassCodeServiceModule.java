/*
 * For the AFW managed profile group, the reset-passcode-service module binds ResetPassCodeService
 * to NoopResetPassCodeService.
 */
package net.quaritor.mobicontrol.auth;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@ModuleId("reset-passcode-service")
public class AfwManagedProfileResetPassCodeServiceModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ResetPassCodeService.class).to(NoopResetPassCodeService.class);
    }
}
