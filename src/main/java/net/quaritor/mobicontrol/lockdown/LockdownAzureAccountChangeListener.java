/*
 * Logs the lockdown user out when the Azure account changes, but only when lockdown authentication
 * uses the Microsoft Authenticator directory. Account change broadcast listening is registered on
 * the post-startup bus message. Later broadcasts arrive in onProcess, which goes through the same
 * directory type check before logging out. Package uninstall messages are passed to the base
 * class's authenticator uninstall handling.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.lockdown.DirectoryType;
import lockdown.auth.LockdownPostAuthenticationHandler;
import lockdown.auth.LockdownReason;

import net.quaritor.mobicontrol.conditionalaccess.BaseAzureAccountChangeListener;

/**
 * Lockdown implementation of the azure account change functionality.
 * <p>
 * Calls {@code processLogout} of {@link LockdownPostAuthenticationHandler} API to logout lockdown user on AccountChange event.
 */
@Subscriber
public final class LockdownAzureAccountChangeListener extends BaseAzureAccountChangeListener {
    /**
     * Performs the logout once an account change qualifies.
     */
    private final LockdownPostAuthenticationHandler lockdownPostAuthenticationHandler;
    /**
     * Supplies the configured directory type that decides whether a logout happens.
     */
    private final LockdownSettingsStore lockdownStorage;

    @Inject
    public LockdownAzureAccountChangeListener(Context context, ReceiverRegistrar broadcastReceiverRegistrar, LockdownPostAuthenticationHandler lockdownPostAuthenticationHandler,
                                              LockdownSettingsStore lockdownStorage) {
        super(context, broadcastReceiverRegistrar);
        this.lockdownPostAuthenticationHandler = lockdownPostAuthenticationHandler;
        this.lockdownStorage = lockdownStorage;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final void handleOnPostStartup() {
        // Registration waits for the post-startup message, so no account change broadcast is
        // handled before startup completes.
        registerAzureAccountChangeListener();
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        // The intent contents are ignored; any delivered broadcast triggers the directory type
        // check.
        logoutOnAzureAccountChange();
    }


    @Override
    public void logoutOnAzureAccountChange() {
        // For any other directory type an account change is ignored and the lockdown user stays
        // signed in.
        if (lockdownStorage.getDirectoryType() == DirectoryType.MS_AUTHENTICATOR) {
            // The logout reason is reported as a manual user logout.
            lockdownPostAuthenticationHandler.processLogout(LockdownReason.MANUAL_USER);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public final void onPackageUninstalled(final Message2 message2) {
        // Handling is left to the base class, which receives the whole bus message.
        logoutOnMSAuthenticatorPackageUninstalled(message2);
    }
}
