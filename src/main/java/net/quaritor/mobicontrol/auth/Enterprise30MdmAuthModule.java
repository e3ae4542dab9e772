/*
 * Keeps the base auth bindings and maps password policy storage and the policy manager to their
 * MDM implementations, with one shared manager instance per injector.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * Guice module for authentication bindings for MDM.
 */
@ServiceMarker
@ModuleId("auth")
public class Enterprise30MdmAuthModule extends BaseAuthModule {
    @Override
    protected void configure() {
        super.configure();

        bind(BasePasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class);
        bind(PasswordPolicyManager.class).to(EnterpriseMdmPolicyManager.class).in(Singleton.class);
    }
}
