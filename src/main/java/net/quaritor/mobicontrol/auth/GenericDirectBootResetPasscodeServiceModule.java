/*
 * Resolves the reset-passcode service to DirectBootNoopResetPassCodeService for direct boot, with
 * one instance shared across all injections.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("direct-boot-reset-passcode-service")
public class GenericDirectBootResetPasscodeServiceModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ResetPassCodeService.class).to(DirectBootNoopResetPassCodeService.class).in(Singleton.class);
    }

}
