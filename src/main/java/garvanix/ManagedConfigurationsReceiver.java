/*
 * Turns managed configurations on or off through the DPC support library in reaction to three
 * message bus events: managed account creation, an agent wipe, and the post-startup lifecycle
 * stage. Creation enables them and a wipe disables them. At post-startup they are enabled only if
 * an account of the configured work account type already exists.
 */
package garvanix;

import com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport;

import javax.inject.Inject;

import afw.provisioning.ManagedAccountManagerFactory;

import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class ManagedConfigurationsReceiver {

    private final ManagedConfigurationsSupport accountSupport;
    private final ManagedAccountManagerFactory accountsHelper;
    private final app.accounts.ConnectionSettings lifecycleHelper;

    @Inject
    public ManagedConfigurationsReceiver(ManagedConfigurationsSupport accountSupport, ManagedAccountManagerFactory accountsHelper, ConnectionSettings lifecycleHelper) {
        this.accountSupport = accountSupport;
        this.accountsHelper = accountsHelper;
        this.lifecycleHelper = lifecycleHelper;
    }




    @Subscriptions(@Subscription("net.quaritor.mobicontrol.MANAGED_ACCOUNT_CREATED"))
    public void onAccountCreated(){
        accountSupport.enableManagedConfigurations();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        accountSupport.disableManagedConfigurations();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        AndroidWorkAccountType accountType = lifecycleHelper.getAccountType();
        // Builds an account manager for the account type read from the connection settings and
        // lists its accounts; an empty list leaves configurations as they are rather than
        // disabling them.
        if (!accountsHelper.create(accountType).getAccounts().isEmpty()) {
            accountSupport.enableManagedConfigurations();
        }
    }
}
