/*
 * Binds the expired-password manager and the enforcement activity manager as singletons, so every
 * injection point shares one instance of each.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("auth-force-password-expired")
public final class AuthPasswordExpiredManagerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AuthPasswordExpiredManager.class).in(Singleton.class);
        bind(EnforceExpiredPasswordActivityManager.class).in(Singleton.class);
    }
}
