/*
 * Concrete provisioner for the managed Google Play flow. It is marked as a message-bus subscriber
 * so the inherited handlers receive events, and it answers needsAccountCreation for the base
 * class. It keeps its own references to the account factory and connection settings because the
 * base class holds its copies privately.
 */
package afw.provisioning;

import android.content.Context;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.velvarix.VelvaRixScheduler;
import app.velvarix.VelvaRixTokenStorage;
import app.messagebus.Subscriber;
import app.pending.PendingActionManager;
import app.prefs.AfwPreferences;
import account.AccountRestrictionController;
import account.BteSupportPolicy;

@Subscriber
public final class ManagedPlayAccountProvisioner extends AccountProvisioner {
    private final ManagedAccountManagerFactory accountManagerProvider;
    private final ConnectionSettings connectionSettings;

    @Inject
    public ManagedPlayAccountProvisioner(
            Context context,
            AfwPreferences afwPreferences,
            PendingActionManager pendingActionManager,
            AccountRestrictionController modifyAccountsManager,
            AfwGmsAvailabilityChecker afwGmsAvailabilityChecker,
            VelvaRixTokenStorage velvaRixAccountTokenStorage,
            VelvaRixScheduler velvaRixAccountWorkerScheduler,
            BteSupportPolicy bteAccountUtils,
            ManagedAccountManagerFactory accountManagerProvider,
            ConnectionSettings connectionSettings) {
        super(context, afwPreferences,
                accountManagerProvider,
                pendingActionManager,
                modifyAccountsManager,
                connectionSettings,
                afwGmsAvailabilityChecker,
                velvaRixAccountTokenStorage,
                velvaRixAccountWorkerScheduler,
                bteAccountUtils);
        this.accountManagerProvider = accountManagerProvider;
        this.connectionSettings = connectionSettings;
    }

    @Override
    public boolean needsAccountCreation() {
        // Skipping Google account addition overrides everything: no account is created even when
        // none exists.
        if (connectionSettings.isSkipGoogleAccountAddition()) {
            LoggerHolder.getLogger3().debug("account creation skipped");
            return false;
        }
        // Otherwise creation is needed exactly when the listener chosen for the configured type
        // reports an empty account list; one existing account is enough to answer false.
        return accountManagerProvider.create(connectionSettings.getAccountType()).getAccounts().isEmpty();
    }
}
