package net.quaritor.mobicontrol.conditionalaccess;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.sso.AzureSsoAuthenticator;

/**
 * Receives a broadcast when the current account changes.
 * When it receives a broadcast, it asks the authenticator to check the account state.
 */
@Subscriber
public final class AzureAccountChangeListener extends BaseAzureAccountChangeListener {

    private final AzureSsoAuthenticator azureSsoAuthenticator;

    @Inject
    public AzureAccountChangeListener(Context context,
                                      ReceiverRegistrar broadcastReceiverRegistrar,
                                      AzureSsoAuthenticator azureSsoAuthenticator) {
        super(context, broadcastReceiverRegistrar);
        this.azureSsoAuthenticator = azureSsoAuthenticator;
    }

    /**
     * Registration waits for the post-startup message, so account-change broadcasts sent before
     * start-up finishes are not received.
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final void handleOnPostStartup() {
        // Register for current account changed broadcasts once start-up is done
        registerAzureAccountChangeListener();
    }

    /**
     * Reached from the base class when the authenticator package is uninstalled. It takes the same
     * path as a broadcast: a state check, not a direct logout.
     */
    @Override
    public void logoutOnAzureAccountChange() {
        // When there's a change in the current account, check its state
        azureSsoAuthenticator.checkAccountState();
    }

    /**
     * Called when the current account changed broadcast is received.
     *
     * @param context An Android context
     * @param intent  The received broadcast intent
     */
    @Override
    public void onProcess(Context context, Intent intent) {
        // When there's a change in the current account, check its state
        azureSsoAuthenticator.checkAccountState();
    }

    /**
     * Handles the package uninstalled action
     *
     * @param message the package uninstalled message
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public final void onPackageUninstalled(Message2 message) {
        // Acts only when the message's package entry names the authenticator; other uninstalls are
        // ignored.
        logoutOnMSAuthenticatorPackageUninstalled(message);
    }

}
