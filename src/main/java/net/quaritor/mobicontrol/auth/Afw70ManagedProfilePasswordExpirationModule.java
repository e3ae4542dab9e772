/*
 * Binds the managed-profile password expiration manager, its expiring-password scheduler and the
 * two managed-profile password policy checkers into the base expiration module's setup.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Guice module for AFW password expiration functionality
 */
@RecipeGroup({
        // Three managed-profile models are listed here, including the COPE one that the password
        // policy module does not list.
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth-password-expiration")
public class Afw70ManagedProfilePasswordExpirationModule extends PasswordExpirationModule {

    @Override
    protected void configureManagers() {
        bind(Afw70ManagedProfilePasswordExpirationManager.class).in(Singleton.class);
        // Both interfaces link to the singleton concrete binding, so they resolve to one shared
        // manager instance.
        bind(PasswordExpirationManager.class).to(Afw70ManagedProfilePasswordExpirationManager.class).in(Singleton.class);
        bind(ProfilePasswordExpirationManager.class).to(Afw70ManagedProfilePasswordExpirationManager.class).in(Singleton.class);
    }

    @Override
    protected void configureExpiringScheduler() {
        super.configureExpiringScheduler();

        // The checker injects this concrete scheduler class, so binding it as a singleton gives
        // its users one shared instance.
        bind(Afw70ManagedProfileExpiringPasswordPolicyScheduler.class).in(Singleton.class);
    }

    @Override
    protected void configurePolicyCheckerBinder() {
        super.configurePolicyCheckerBinder();

        // Each addBinding adds one element to the policy checker set, after those the super call
        // added.
        getPolicyCheckerBinder().addBinding().to(Afw70ManagedProfileExpiredPasswordPolicyChecker.class).in(Singleton.class);
        getPolicyCheckerBinder().addBinding().to(Afw70ManagedProfileExpiringPasswordPolicyChecker.class).in(Singleton.class);
    }
}
