/*
 * Auth password policy module for managed modes, limited to API level 27; it changes only the
 * notification manager and processor bindings of the generic module.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.feature.PayloadManager;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = 27, max = 27)
@ModuleId("auth-password-policy")
public class Android81OnlyPasswordPolicyModule extends GenericAuthPasswordPolicyModule {

    @Override
    protected void bindPolicyNotificationManager() {
        bind(PasswordPolicyNotificationManager.class).to(Android81OnlyPasswordPolicyNotificationManager.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicyProcessor() {
        bind(Android81OnlyPasswordPolicyProcessor.class).in(Singleton.class);
        // PayloadManager annotated with Auth and PasswordPolicyProcessor both link to the
        // processor singleton, so both resolve to one shared instance.
        bind(PayloadManager.class).annotatedWith(Auth.class).to(Android81OnlyPasswordPolicyProcessor.class);
        bind(PasswordPolicyProcessor.class).to(Android81OnlyPasswordPolicyProcessor.class).in(Singleton.class);
    }
}
