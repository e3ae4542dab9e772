/*
 * Guice module for Android 8.1 Google managed profiles that puts the 8.1 policy processor and
 * notification manager on top of the 7.0 managed-profile bindings.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.feature.PayloadManager;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Android AFW specific password policy module. Handles android version 8.1
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = 27, max = 27)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth-password-policy")
public class Afw81OnlyManagedProfilePasswordPolicyModule extends Afw70ManagedProfilePasswordPolicyModule {

    @Override
    protected void bindPolicyProcessor() {
        // The concrete processor holds the singleton scope, and the three interface bindings below
        // resolve to this instance. Payload handling, device policy and profile policy therefore
        // share one cache and one lock.
        bind(Afw81OnlyManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
        bind(PayloadManager.class).annotatedWith(Auth.class).to(Afw81OnlyManagedProfilePasswordPolicyProcessor.class);
        bind(PasswordPolicyProcessor.class).to(Afw81OnlyManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
        bind(ProfilePasswordPolicyProcessor.class).to(Afw81OnlyManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicyNotificationManager() {
        // One shared 8.1 notification manager serves every request.
        bind(PasswordPolicyNotificationManager.class)
                .to(Afw81OnlyManagedProfilePasswordPolicyNotificationManager.class).in(Singleton.class);
    }
}
