/*
 * Registers the policy preference store and the notification helper as single shared instances for
 * injection, active only within the version range its annotation gives.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Guice module for {@link PasswordPolicyPreference} class.
 */
@VersionRange(max = 27, min = 27)
@ModuleId("password-policy-preference")
public class PasswordPolicyPreferenceModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PasswordPolicyPreference.class).in(Singleton.class);
        bind(Android81OnlyPasswordPolicyNotificationManagerHelper.class).in(Singleton.class);
    }
}
