/*
 * Wires the password expiration feature for dependency injection as single shared instances: two
 * policy checkers (one for expired and one for expiring passwords), a manager, a policy store and
 * a scheduler. Every step except the store binding has its own protected method, so a subclass can
 * replace just that step.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import expiration.ExpirationPolicyStore;

/**
 * Module to manage password expiration policies.
 */
@ManagedModes
@ModuleId("auth-password-expiration")
public class PasswordExpirationModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        configurePolicyCheckerBinder();
        configureManagers();
        bind(ExpirationPolicyStore.class).in(Singleton.class);
        configureExpiringScheduler();
    }

    protected void configureExpiringScheduler() {
        bind(ExpiringPasswordPolicyScheduler.class).in(Singleton.class);
    }

    protected void configureManagers() {
        bind(PasswordExpirationManager.class).to(Plus40PasswordExpirationManager.class).in(Singleton.class);
    }

    protected void configurePolicyCheckerBinder() {
        getPolicyCheckerBinder().addBinding().to(ExpiredPasswordPolicyChecker.class).in(Singleton.class);
        getPolicyCheckerBinder().addBinding().to(ExpiringPasswordPolicyChecker.class).in(Singleton.class);
    }
}
