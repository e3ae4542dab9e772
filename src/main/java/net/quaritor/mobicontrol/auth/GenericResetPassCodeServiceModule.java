/*
 * Binds the reset-passcode service to the generic implementation with no scope, so Guice builds a
 * new instance for each injection.
 */
package net.quaritor.mobicontrol.auth;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("reset-passcode-service")
public class GenericResetPassCodeServiceModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ResetPassCodeService.class).to(GenericResetPassCodeService.class);
    }
}
