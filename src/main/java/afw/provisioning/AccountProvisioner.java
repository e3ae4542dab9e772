/*
 * Decides, on message-bus events, whether a work account still has to be created, and sets up how
 * that happens. provision first resumes the account restriction when Google account addition is
 * skipped. Then, only if Play Services are available and the subclass's needsAccountCreation
 * agrees, it queues a BTE pending action, or, without BTE support, schedules the VelvaRix worker
 * when a token is stored and otherwise queues a pending action for the configured account type.
 * runPendingAction later cancels that worker and asks the factory's listener to create the
 * account. Most handlers act only once the stored stage equals COMPLETED_PROVISION.
 */
package afw.provisioning;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.AccountRestrictionController;
import account.BteSupportPolicy;
import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.velvarix.VelvaRixScheduler;
import app.velvarix.VelvaRixTokenStorage;
import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import account.ManagedGoogleAccountType;

/**
 * Subclasses only decide needsAccountCreation; the collaborators here are private, so a subclass
 * that needs one keeps its own reference.
 */
public abstract class AccountProvisioner {
    /**
     * Bundle key under which an MGPA_RETRY message carries the new pending-action description that
     * onMgpaRetry applies.
     */
    public static final String MGPA_DESCRIPTION_KEY = "mgpa_pa_description";
    public static final Companion Companion = new Companion();
    private static final Logger logger;

    private final Context context;
    private final AfwPreferences afwPreferences;
    private final ManagedAccountManagerFactory accountManagerProvider;

    private final PendingActionManager pendingActionManager;
    private final AccountRestrictionController modifyAccountsManager;
    private final ConnectionSettings connectionSettings;
    private final AfwGmsAvailabilityChecker afwGmsAvailabilityChecker;
    private final VelvaRixTokenStorage managedPlayTokenStorage;
    private final VelvaRixScheduler managedPlayWorkerScheduler;
    private final BteSupportPolicy bteAccountUtils;

    private static final int DEFAULT_FLAG = 1;

    public AccountProvisioner(
            Context context,
            AfwPreferences afwPreferences,
            ManagedAccountManagerFactory accountManagerProvider,
            PendingActionManager pendingActionManager,
            AccountRestrictionController modifyAccountsManager,
            ConnectionSettings connectionSettings,
            AfwGmsAvailabilityChecker afwGmsAvailabilityChecker,
            VelvaRixTokenStorage velvaRixAccountTokenStorage,
            VelvaRixScheduler velvaRixAccountWorkerScheduler,
            BteSupportPolicy bteAccountUtils) {
        this.context = context;
        this.afwPreferences = afwPreferences;
        this.accountManagerProvider = accountManagerProvider;
        this.pendingActionManager = pendingActionManager;
        this.modifyAccountsManager = modifyAccountsManager;
        this.connectionSettings = connectionSettings;
        this.afwGmsAvailabilityChecker = afwGmsAvailabilityChecker;
        this.managedPlayTokenStorage = velvaRixAccountTokenStorage;
        this.managedPlayWorkerScheduler = velvaRixAccountWorkerScheduler;
        this.bteAccountUtils = bteAccountUtils;
    }

    private void handleAccountType() {
        AndroidWorkAccountType accountType = connectionSettings.getAccountType();

        // Only the two Google account kinds get a pending action; any other type is just logged
        // and provisioning adds nothing for it.
        if (accountType == AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT) {
            addManagedPlayAccountAction();
        } else if (accountType == AndroidWorkAccountType.GOOGLE_MANAGED_ACCOUNTS) {
            addManagedAccountAction();
        } else {
            logger.debug("Unsupported account type: " + accountType);
        }
    }

    private void scheduleBteAction() {
        AndroidWorkAccountType accountType = connectionSettings.getAccountType();
        if (accountType == AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT) {
            // Only a managed Google Play setup gets a BTE action; for any other type a BTE-capable
            // device ends provisioning with a log line.
            pendingActionManager.addIfTypeAbsent(new ManagedGoogleAccountType());
        } else {
            logger.debug("Unsupported account type for BTE: {}", accountType);
        }
    }

    private void refreshModifyAccounts() {
        // Restrictions are resumed only when the Google account step is skipped; otherwise the
        // controller's current state is left alone.
        if (connectionSettings.isSkipGoogleAccountAddition()) {
            modifyAccountsManager.resumeRestrictions();
        }
    }

    private void handleExistingToken() {
        String token = managedPlayTokenStorage.getToken();
        // With a stored token the worker is scheduled instead of adding a pending action; getToken
        // must not return null, since its length is read directly.
        if (token.length() > 0) {
            managedPlayWorkerScheduler.schedulePendingAction();
            return;
        }
        handleAccountType();
    }

    public abstract boolean needsAccountCreation();

    public final void runPendingAction() {
        // Before provisioning has completed this does nothing, so a pending action run early is
        // ignored.
        if (afwPreferences.getStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            AndroidWorkAccountType accountType = connectionSettings.getAccountType();
            // Scheduled VelvaRix work is cancelled before the listener creates the account, so
            // only this direct path proceeds.
            managedPlayWorkerScheduler.cancelAccountWork();
            AccountListener listener = accountManagerProvider.create(accountType);
            // A null listener from the factory means no account is created, though the
            // cancellation above has already happened.
            if (listener != null) {
                listener.createAccount();
            }
        }
    }

    public final void addManagedAccountAction() {
        // At most one GOOGLE_ACCOUNT action is queued; repeat calls change nothing.
        if (!pendingActionManager.hasActionsOfType(PendingActionType.GOOGLE_ACCOUNT)) {
            logger.debug("create pending action for managed account");
            pendingActionManager.addPendingAction(new GoogleAccountPendingAction(context));
        }
    }

    public final void addManagedPlayAccountAction() {
        // Any GOOGLE_ACCOUNT action is removed first, so after this call only the Play kind is
        // queued, and at most one of it.
        if (pendingActionManager.hasActionsOfType(PendingActionType.GOOGLE_ACCOUNT)) {
            pendingActionManager.deletePendingActionsOfType(PendingActionType.GOOGLE_ACCOUNT);
        }
        if (!pendingActionManager.hasActionsOfType(PendingActionType.GOOGLE_PLAY_ACCOUNT)) {
            logger.debug("create pending managed google play account account");
            pendingActionManager.addPendingAction(new GooglePlayAccountSettingItem(context));
        }
    }

    public void provision() {
        logger.debug("start");
        refreshModifyAccounts();

        // Because && short-circuits, needsAccountCreation is consulted only once Play Services are
        // available.
        if (afwGmsAvailabilityChecker.isPlayServicesAvailable(context) && needsAccountCreation()) {
            if (bteAccountUtils.isSupported()) {
                scheduleBteAction();
            } else {
                handleExistingToken();
            }
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public void onAgentWipe() {
        // A wipe cancels scheduled account work whatever the provisioning stage.
        managedPlayWorkerScheduler.cancelAccountWork();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")
    })
    public final void onProvisioningReady() {
        if (afwPreferences.getStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            provision();
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    })
    public final void onPostStartup() {
        if (afwPreferences.getStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            // The restriction is cleared and then resumed only when the Google account step is
            // skipped, so otherwise it stays cleared after startup.
            modifyAccountsManager.clearModifyAccountsRestriction();
            refreshModifyAccounts();
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
    })
    public final void onAfwProvisioningComplete() {
        // Enforced unconditionally, without the stage check the other handlers use.
        modifyAccountsManager.enforceRestrictions();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lockdown.DELETE_MGPA_PENDING_ACTION")
    })
    public final void onPendingActionDeleteRequest() {
        // Both pending-action kinds are dropped, whichever one was queued.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.GOOGLE_PLAY_ACCOUNT);
        pendingActionManager.deletePendingActionsOfType(PendingActionType.GOOGLE_ACCOUNT);
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.policy.messagebus.pending.MGPA_RETRY")
    })
    public final void onMgpaRetry(Message2 message) {
        List<PendingAction> actions = pendingActionManager.getActionsByType2(PendingActionType.GOOGLE_PLAY_ACCOUNT);
        // The description changes only when exactly one Play action exists; zero or several are
        // logged and left untouched.
        if(actions.size()== 1) {
            String description = message.getBundle().getString(MGPA_DESCRIPTION_KEY);
            // A message without the description key throws NullPointerException here, before
            // anything is modified.
            Objects.requireNonNull(description);
            this.pendingActionManager.modifyDescription(actions.get(0).getId(), description);
        } else {
            logger.debug("Somehow ended up with an unexpected number (" + actions.size() + ") of GOOGLE_PLAY_ACCOUNT pending actions");
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        Logger logger2 = LoggerFactory.getLogger(AccountProvisioner.class);
        logger = logger2;
    }

}
