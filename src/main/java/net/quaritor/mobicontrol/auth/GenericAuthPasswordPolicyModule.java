/*
 * Registers the password policy change listener, notification manager and processor, each as a
 * singleton. These go through three protected hooks that configure calls in a fixed order, so a
 * subclass can replace any single binding by overriding its hook.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.receiver.PasswordOrPolicyChangedListener;

import app.feature.PayloadManager;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("auth-password-policy")
public class GenericAuthPasswordPolicyModule extends AbstractModule {

    protected void bindPasswordPolicyChangeListener() {
        bind(PasswordOrPolicyChangedListener.class).in(Singleton.class);
    }

    protected void bindPolicyNotificationManager() {
        bind(PasswordPolicyNotificationManager.class).in(Singleton.class);
    }

    protected void bindPolicyProcessor() {
        // Injection points that ask for a PayloadManager marked with Auth receive the
        // PasswordPolicyProcessor, and the next line's singleton scope makes them share one
        // instance.
        bind(PayloadManager.class).annotatedWith(Auth.class).to(PasswordPolicyProcessor.class);
        bind(PasswordPolicyProcessor.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindPolicyNotificationManager();
        bindPasswordPolicyChangeListener();
        bindPolicyProcessor();
    }
}
