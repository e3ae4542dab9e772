/*
 * Decides whether a work account still has to be added, and removes managed accounts when the
 * agent is wiped. needsAccountCreation compares the account names reported for the configured work
 * account type with the enrolled user email from the connection settings. On the agent-wipe
 * message, the inherited wipe handling runs first, then the pass code service is called. Removal
 * is then handed to the execution pipeline, which suspends account restrictions, resets the
 * manager of every account type, removes accounts and resumes restrictions.
 */
package afw.provisioning;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.auth.ResetPassCodeService;

import account.AccountRestrictionController;
import account.BteSupportPolicy;
import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.velvarix.VelvaRixScheduler;
import app.velvarix.VelvaRixTokenStorage;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.prefs.AfwPreferences;
import execution.Pipeline;
import execution.SimpleTask;
import kotlin.text.StringsKt;

@Subscriber
public class AfwAccountCleanup extends AccountProvisioner {
    private final AccountRestrictionController modifyAccountsManager;
    private final ManagedAccountManagerFactory accountManagerProvider;
    private final ConnectionSettings connectionSettings;
    private final AccountRemover afwAccountRemover;
    private final ResetPassCodeService resetPassCodeService;
    private final Pipeline executionPipeline;

    @Inject
    public AfwAccountCleanup(
            Context context,
            AfwPreferences afwPreferences,
            PendingActionManager pendingActionManager,
            AfwGmsAvailabilityChecker afwGmsAvailabilityChecker,
            VelvaRixTokenStorage velvaRixAccountTokenStorage,
            VelvaRixScheduler velvaRixAccountWorkerScheduler,
            BteSupportPolicy bteAccountUtils,
            ManagedAccountManagerFactory accountManagerProvider,
            AccountRestrictionController modifyAccountsManager,
            ConnectionSettings connectionSettings,
            AccountRemover afwAccountRemover,
            ResetPassCodeService resetPassCodeService,
            Pipeline executionPipeline
    ) {
        super(
                context,
                afwPreferences,
                accountManagerProvider,
                pendingActionManager,
                modifyAccountsManager,
                connectionSettings,
                afwGmsAvailabilityChecker,
                velvaRixAccountTokenStorage,
                velvaRixAccountWorkerScheduler,
                bteAccountUtils
        );

        this.accountManagerProvider = accountManagerProvider;
        this.modifyAccountsManager = modifyAccountsManager;
        this.connectionSettings = connectionSettings;
        this.afwAccountRemover = afwAccountRemover;
        this.resetPassCodeService = resetPassCodeService;
        this.executionPipeline = executionPipeline;
    }

    @Override
    public boolean needsAccountCreation() {
        // The skip setting takes priority over every account check below.
        if (connectionSettings.isSkipGoogleAccountAddition()) {
            AfwLog.getLogger().debug("account creation skipped");
            return false;
        }

        final AndroidWorkAccountType workAccountType = connectionSettings.getAccountType();
        // The manager for the configured type supplies the account names compared below.
        final AccountListener accountManager = accountManagerProvider.create(workAccountType);

        final List<String> accounts = accountManager.getAccounts();
        final Optional<String> enrolledEmail = connectionSettings.getEnrolledUserEmail();

        if (workAccountType.isGoogleManagedAccount() && enrolledEmail.isPresent()) {
            if ((accounts != null) &&
                    accounts.isEmpty()) {
                return true;
            }

            for (final String managedEmail : accounts) {
                if (StringsKt.equals(
                        managedEmail, enrolledEmail.get(), true)) {
                    return false;
                }
            }

            return true;
        }

        // For any other type, or when no email is enrolled, creation is needed only when no
        // account of the type exists, whatever its name.
        return accounts.isEmpty();
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        // The base-class wipe handling runs before any of the steps here.
        super.onAgentWipe();

        // The pass code reset runs on the calling thread, before the account removal task is
        // queued.
        resetPassCodeService.resetPassCode("");

        // Removal runs as a pipeline task instead of inline, so onAgentWipe returns before the
        // accounts are gone.
        executionPipeline.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                removeManagedAccounts();
            }
        });
    }

    public final void removeManagedAccounts() {
        // Restrictions stay suspended from here until the final resumeRestrictions, which covers
        // both the per-type reset and the account removal.
        modifyAccountsManager.suspendRestrictions();

        // Every AndroidWorkAccountType value gets a manager created and reset, not only the type
        // currently held in the connection settings.
        for (final AndroidWorkAccountType workAccountType : AndroidWorkAccountType.values()) {
            accountManagerProvider.create(workAccountType).resetState();
        }

        afwAccountRemover.removeAccounts(null);

        modifyAccountsManager.resumeRestrictions();
    }
}
