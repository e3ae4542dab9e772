/*
 * Makes AfwCope70ManagedProfilePasswordPolicyProcessor the password policy processor for the COPE
 * managed-profile recipe group, declared with a minimum of Build.VERSION_CODES.N.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.feature.PayloadManager;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth-password-policy")
public final class Cope70ManagedProfilePasswordPolicyModule extends Afw70ManagedProfilePasswordPolicyModule {

    @Override
    protected void bindPolicyProcessor() {
        // The concrete class is scoped as a singleton first. Because of that, the three interface
        // bindings below all resolve to the same instance, including the unscoped PayloadManager
        // binding qualified with Auth.
        bind(AfwCope70ManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
        bind(PayloadManager.class)
                .annotatedWith(Auth.class)
                .to(AfwCope70ManagedProfilePasswordPolicyProcessor.class);
        bind(PasswordPolicyProcessor.class)
                .to(AfwCope70ManagedProfilePasswordPolicyProcessor.class)
                .in(Singleton.class);
        bind(ProfilePasswordPolicyProcessor.class)
                .to(AfwCope70ManagedProfilePasswordPolicyProcessor.class)
                .in(Singleton.class);
    }
}
