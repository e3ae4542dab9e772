/*
 * Wires the managed-profile versions of the password policy change listener, policy processor and
 * notification manager by overriding three bind hooks of the generic password policy module.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.receiver.Afw70ManagedProfilePasswordOrPolicyChangedListener;

import app.feature.PayloadManager;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Configures the managed profile implementation of the password policy set on 7.0+. This includes the password policy change listener,
 * the notification manager and the password policy processor.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth-password-policy")
public class Afw70ManagedProfilePasswordPolicyModule extends GenericAuthPasswordPolicyModule {

    @Override
    protected void bindPasswordPolicyChangeListener() {
        // Only the concrete listener class is bound, as a singleton.
        bind(Afw70ManagedProfilePasswordOrPolicyChangedListener.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicyProcessor() {
        bind(Afw70ManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
        // No scope is given here, but the link targets the singleton-bound processor class, so the
        // @Auth PayloadManager is that same instance.
        bind(PayloadManager.class)
                .annotatedWith(Auth.class)
                .to(Afw70ManagedProfilePasswordPolicyProcessor.class);
        // PasswordPolicyProcessor and ProfilePasswordPolicyProcessor share that instance too, so
        // the notification manager's processor and profileProcessor arguments are one object.
        bind(PasswordPolicyProcessor.class).to(Afw70ManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
        bind(ProfilePasswordPolicyProcessor.class).to(Afw70ManagedProfilePasswordPolicyProcessor.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicyNotificationManager() {
        // The bound notification manager subscribes to admin-enabled and password-set messages.
        bind(PasswordPolicyNotificationManager.class).to(Afw70ManagedProfilePasswordPolicyNotificationManager.class).in(Singleton.class);
    }
}
