/*
 * Adds generic storage and policy-manager bindings on top of those from BaseAuthModule.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("auth")
public class GenericAuthModule extends BaseAuthModule {

    @Override
    protected void configure() {
        super.configure();

        bind(BasePasswordPolicyStorage.class).to(GenericPasswordPolicyStorage.class);
        // Singleton scope means every PasswordPolicyManager injection receives the same manager.
        bind(PasswordPolicyManager.class).to(Generic40PasswordPolicyManager.class).in(Singleton.class);
    }

}
