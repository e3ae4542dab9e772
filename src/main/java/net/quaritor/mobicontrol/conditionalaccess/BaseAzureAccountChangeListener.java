package net.quaritor.mobicontrol.conditionalaccess;

import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import java.util.Objects;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import app.messagebus.Message2;

/**
 * A BroadcastReceiver that listens for changes of the current account.
 * <p>
 * When the current account changes or the Microsoft Authenticator package is uninstalled,
 * it calls {@link #logoutOnAzureAccountChange()}.
 */
public abstract class BaseAzureAccountChangeListener extends BroadcastReceiverWrapper {

    /**
     * Key in the message data that holds the uninstalled package name.
     */
    private static final String PACKAGE = "package";
    private static final String CURRENT_ACCOUNT_CHANGED_BROADCAST_IDENTIFIER = "com.microsoft.identity.client.sharedmode.CURRENT_ACCOUNT_CHANGED";
    private static final String MS_AUTHENTICATOR_PACKAGE_NAME = "com.azure.authenticator";

    private final Context context;
    private final ReceiverRegistrar broadcastReceiverRegistrar;

    @Inject
    public BaseAzureAccountChangeListener(Context context, ReceiverRegistrar broadcastReceiverRegistrar) {
        this.context = context;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
    }

    /**
     * Calls {@link BaseAzureAccountChangeListener#logoutOnAzureAccountChange()}
     * when the uninstalled package is the Microsoft Authenticator
     *
     * @param message the package uninstalled message
     */
    public final void logoutOnMSAuthenticatorPackageUninstalled(final Message2 message) {
        final String packageName = message.getData().getString(PACKAGE);
        // Exact, case-sensitive match. A missing entry gives null and does nothing, as does any
        // other package.
        if (packageName != null && Objects.equals(packageName, BaseAzureAccountChangeListener.MS_AUTHENTICATOR_PACKAGE_NAME)) {
            this.logoutOnAzureAccountChange();
        }
    }

    /**
     * Registers a listener for current account change broadcasts from MSAL
     */
    public final void registerAzureAccountChangeListener() {
        IntentFilter accountChangedFilter = new IntentFilter(CURRENT_ACCOUNT_CHANGED_BROADCAST_IDENTIFIER);
        // Registered as exported so that broadcasts sent by other apps can reach this receiver.
        // Each call registers the same receiver again with the registrar.
        this.broadcastReceiverRegistrar.registerReceiver(context, this, accountChangedFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Called when there's a change in the current account
     */
    public abstract void logoutOnAzureAccountChange();
}
