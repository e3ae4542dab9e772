/*
 * Creates the Managed Google Play account and retries failed attempts with exponential backoff.
 * startCreationIfEnrolled sets state to INPROGRESS and asks WorkingEnvironmentGate to prepare the
 * work environment. If preparation succeeds, an AccountCreationTask runs on the executor with this
 * object as its callback; if it fails, that is treated as an account error. onAccountAdded marks
 * state DONE. onAccountError marks it ERROR, schedules another startCreationIfEnrolled on the
 * scheduled executor, and sends a retry or delete pending-action message. state and retryCount are
 * written from these callbacks, the scheduled retries and the message-bus handler.
 */
package afw.provisioning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.inject.Inject;

import app.accounts.AndroidWorkAccountType;
import app.agent.EnrollmentManager;
import concurrency.FullCoreExecutor;
import concurrency.SingleCoreExecutor;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.velvarix.VelvaRixTokenStorage;
import app.prefs.AfwStrings;
import account.AccountRestrictionController;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelvaRixAccountController implements AccountListener, AccountCallback {

    private static final Logger LOG = LoggerFactory.getLogger(VelvaRixAccountController.class);

    private static final AndroidWorkAccountType ACCOUNT_TYPE = AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT;
    /**
     * Android account type string used to look up existing accounts in AccountManager.
     */
    private static final String OS_ACCOUNT_TYPE = ACCOUNT_TYPE.toOsAccountType();

    private static final int MIN_RETRY_DELAY_SECONDS = 2;
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * 900 seconds, the cap on a single backoff delay.
     */
    private static final int MAX_BACKOFF_SECONDS = 15 * 60;
    /**
     * Tells AccountCreationTask to download a token instead of using a stored one.
     */
    private static final String EMPTY_TOKEN = "";

    /**
     * Counts failed attempts. Only resetRetryCount sets it back to zero, so a successful creation
     * leaves it as it is.
     */
    private int retryCount;
    private final NetworkFilterManager afwTokenDownloader;
    private final AndroidForWorkAccountSupport androidForWorkAccountSupport;
    private final AccountRestrictionController modifyAccountsManager;
    private final ExecutorService executorService;
    private final AccountManager accountManager;
    private final Handler handler;
    private final AccountRemover accountRemover;
    private final MessageBus messageBus;
    private final WorkingEnvironmentGate prepareWorkEnvironmentService;
    private final Context context;
    private final ScheduledExecutorService scheduledExecutorService;
    private final EnrollmentManager agentManager;
    /**
     * UNKNOWN after construction, resetState or setCallback; INPROGRESS once creation starts; DONE
     * on success; ERROR on failure.
     */
    private ProvisioningProgress state;
    /**
     * Not final, because setCallback replaces it, for example when
     * ManagedAccountResetter.clearState registers itself.
     */
    private AccountCallback callback;
    private final VelvaRixTokenStorage tokenStorage;

    @Inject
    public VelvaRixAccountController(final AndroidForWorkAccountSupport androidForWorkAccountSupport, @FullCoreExecutor final ExecutorService executorService,
                                              final Handler handler, final AccountManager accountManager, final AccountRemover accountRemover,
                                              final NetworkFilterManager afwTokenDownloader, final AccountCallback callback, final WorkingEnvironmentGate afwPrepareWorkEnvironmentService, final AccountRestrictionController modifyAccountsManager, final MessageBus messageBus,
                                              final Context context, @SingleCoreExecutor final ScheduledExecutorService scheduledExecutorService,
                                              final EnrollmentManager agentManager, final VelvaRixTokenStorage tokenStorage) {
        this.androidForWorkAccountSupport = androidForWorkAccountSupport;
        this.executorService = executorService;
        this.handler = handler;
        this.accountManager = accountManager;
        this.accountRemover = accountRemover;
        this.afwTokenDownloader = afwTokenDownloader;
        this.callback = callback;
        this.prepareWorkEnvironmentService = afwPrepareWorkEnvironmentService;
        this.modifyAccountsManager = modifyAccountsManager;
        this.messageBus = messageBus;
        this.context = context;
        this.scheduledExecutorService = scheduledExecutorService;
        this.agentManager = agentManager;
        this.tokenStorage = tokenStorage;
        this.state = ProvisioningProgress.UNKNOWN;
    }

    /**
     * Three guards run in order: an unenrolled agent, an attempt already running, and an account
     * already done each stop here. The done case also asks for the pending action to be deleted.
     */
    private void startCreationIfEnrolled() {
        if (!agentManager.isConfigured()) {
            LOG.debug("agent is not enrolled");
            return;
        }
        if (state.inProgress()) {
            LOG.debug("in progress!: Skip!");
            return;
        }
        if (state.isDone()) {
            LOG.debug("Account was already created!");
            messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.lockdown.DELETE_MGPA_PENDING_ACTION"));
            return;
        }
        // State is set before the asynchronous preparation is submitted, so a call that arrives
        // while preparation runs sees INPROGRESS.
        state = ProvisioningProgress.INPROGRESS;
        prepareWorkEnvironmentService.submit(new PrepareEnvironmentCallback());
    }

    /**
     * 2^retryCount seconds, capped at 900. It is called after the increment, so the first error
     * waits 2 s and the tenth waits min(1024, 900) = 900 s.
     */
    private double computeBackoffDelay() {
        return Math.min(Math.pow(MIN_RETRY_DELAY_SECONDS, retryCount), MAX_BACKOFF_SECONDS);
    }

    private MessageBundle buildPendingActionParams() {
        MessageBundle params = new MessageBundle();
        params.put("mgpa_pa_description", buildRetryDescription());
        return params;
    }

    private String buildRetryDescription() {
        String retry;
        // The limit text appears once retryCount exceeds 10, on the eleventh error, when
        // scheduleRetry no longer schedules. Errors 1 through 10 get the attempt text formatted
        // with retryCount and 10, for example 3 and 10 on the third error.
        if (retryCount > MAX_RETRY_COUNT) {
            retry = context.getString(AfwStrings.mgpa_retry_limit_reached);
        } else {
            retry = context.getString(AfwStrings.mgpa_retry_attempt, retryCount, MAX_RETRY_COUNT);
        }
        return retry;
    }

    private void scheduleRetry() {
        // Pre-increment: counts 1 through 10 schedule a retry, giving at most 10 scheduled
        // retries. The pending action is sent either way.
        if (++retryCount <= MAX_RETRY_COUNT) {
            final VelvaRixAccountController parent = this;
            // The cast truncates the double delay to whole seconds. Powers of 2 and the 900 cap
            // are already whole numbers.
            scheduledExecutorService.schedule(parent::startCreationIfEnrolled, (long) computeBackoffDelay(), TimeUnit.SECONDS);
        }
        sendRetryOrDeleteAction();
    }

    /**
     * A DONE state removes the pending action. Any other state refreshes it with the current retry
     * description.
     */
    private void sendRetryOrDeleteAction() {
        if (state.isDone()) {
            messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.lockdown.DELETE_MGPA_PENDING_ACTION"));
        } else {
            messageBus.sendMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.policy.messagebus.pending.MGPA_RETRY", "", buildPendingActionParams()));
        }
    }


    @Override
    public void onAccountAdded(final NetworkInfo2 account, final String deviceHint) {
        LOG.debug("received.");
        LOG.debug("account: {}", account);
        LOG.debug("accountName: {}", account.getName());
        LOG.debug("deviceHint: {}", deviceHint);
        // The outer callback runs before state changes to DONE, so any code it triggers still sees
        // the previous state.
        callback.onAccountAdded(account, deviceHint);
        state = ProvisioningProgress.DONE;
    }

    @Override
    public void resetState() {
        state = ProvisioningProgress.UNKNOWN;
    }

    @Override
    public void createAccount() {
        LOG.debug("creating  Managed Google Play Account.");
        // Restrictions are suspended before the guards run, so they stay suspended even when
        // creation is skipped.
        modifyAccountsManager.suspendRestrictions();
        startCreationIfEnrolled();
    }

    @Override
    public void onAccountError(final String error) {
        // The outer callback hears the error first; then state becomes ERROR and a retry is
        // scheduled.
        callback.onAccountError(error);
        state = ProvisioningProgress.ERROR;
        scheduleRetry();
    }

    @Override
    public void setCallback(final AccountCallback resetAccountCb) {
        callback = resetAccountCb;
        // Resetting to UNKNOWN clears a DONE left by an earlier success before creation restarts
        // with the new callback.
        state = ProvisioningProgress.UNKNOWN;
        startCreationIfEnrolled();
    }

    @Override
    public List<String> getAccounts() {
        // Returns names only. An empty result means no Managed Google Play account exists on the
        // device.
        Account[] accounts = accountManager.getAccountsByType(OS_ACCOUNT_TYPE);
        List<String> names = new ArrayList<>(accounts.length);

        for (Account a : accounts) {
            names.add(a.name);
        }

        return CollectionsKt.toList(names);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void resetRetryCount() {
        retryCount = 0;
    }

    private final class PrepareEnvironmentCallback extends WorkingEnvironmentCallback {

        @Override
        public void onSuccess() {
            // If any account of this type already exists, the task removes it before adding the
            // new one.
            final boolean needsAccountDeletion = !getAccounts().isEmpty();
            LOG.debug("started managed google play account creation. Needs to delete MGPA account: " + needsAccountDeletion + ".");
            executorService.execute(new AccountCreationTask(VelvaRixAccountController.this,
                    androidForWorkAccountSupport,
                    accountRemover,
                    afwTokenDownloader,
                    handler,
                    needsAccountDeletion,
                    readStoredToken()));
        }

        @Override
        public void onFailure(final Error statusCode) {
            // A failed environment preparation counts as an account error, so it is retried with
            // the same backoff.
            onAccountError(statusCode.name());
        }

        /**
         * A stored token is cleared once read, so only this attempt uses it. A retry gets an empty
         * token and downloads a new one unless a token is stored again. A blank token is treated
         * as missing and left in storage.
         */
        private String readStoredToken() {
            final String s = tokenStorage.getToken();
            if (StringsKt.isBlank(s)) {
                LOG.debug("No Managed Google Play Account token stored.");
                return EMPTY_TOKEN;
            } else {
                tokenStorage.clearToken();
                return s;
            }
        }
    }
}
