/*
 * Guice module for token-based pass code reset. It binds the reset service to
 * TokenResetPassCodeService, binds the token manager, listener and notification manager as
 * singletons, and maps the PASSWORD_RESET_TOKEN pending action to PasswordResetTokenFragment.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.pending.PendingActionType;

import app.modules.ActionLaunchModule;

/**
 * Binds password reset token management components.
 *
 */
public abstract class TokenResetPassCodeServiceModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(ResetPassCodeService.class).to(TokenResetPassCodeService.class);
        bind(PasswordResetTokenManager.class).in(Singleton.class);
        bindPasswordResetTokenListener();
        bind(PasswordResetTokenNotificationManager.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_RESET_TOKEN).to(PasswordResetTokenFragment.class);
        bindScreenPasscodeManager();
    }

    /**
     * Overridable hook, so a subclass may bind a different listener class.
     */
    protected void bindPasswordResetTokenListener() {
        bind(PasswordResetTokenListener.class).in(Singleton.class);
    }

    /**
     * Each concrete subclass must supply the ScreenPasscodeManager binding.
     */
    abstract void bindScreenPasscodeManager();
}
