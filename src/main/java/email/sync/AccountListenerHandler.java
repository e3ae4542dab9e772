/*
 * Watches for a named account to leave the device, then runs the base removal cleanup, which calls
 * stopListening and clears that account's pending action. startListening registers an
 * AccountManager listener on the injected handler. It also starts a poller that rechecks the
 * account list every 10 seconds, up to six checks. Whichever path sees the account gone first
 * calls onAccountRemoved. stopListening cancels the queued poll and unregisters the listener, and
 * startListening calls it before each new registration. Only one account is tracked at a time,
 * because the listener and poller fields each hold a single instance.
 */
package email.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.AccountRestrictionController;
import app.annotations.ParamBindingQualifier;
import email.pending.EmailPendingActionManager;

public class AccountListenerHandler extends AccountRemovalHandler {

    /**
     * Poll limit: six checks at the 10 second delay make up the 60 seconds named in the poller's
     * error log.
     */
    private static final int MAX_CHECKS = 6;

    private static final Logger log = LoggerFactory.getLogger(AccountListenerHandler.class);

    private static final long REMOVAL_CHECK_DELAY_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Runnable queued on handler for the current account, or null after stopListening; it is kept
     * so its pending callbacks can be removed.
     */
    private AccountRemovalPoller pendingRemoval;
    private final Handler handler;
    /**
     * Absent until startListening registers a listener and reset to absent by stopListening, so a
     * second stop does not try to unregister again.
     */
    private Optional<OnAccountsUpdateListener> accountListener;
    private final AccountManager accountManager;
    private final AccountRestrictionController statusReporter;

    @Inject
    public AccountListenerHandler(EmailPendingActionManager notificationManager, @ParamBindingQualifier Handler mainHandler,
                                  AccountManager accountManager, AccountRestrictionController statusReporter) {
        super(notificationManager);
        this.handler = mainHandler;
        this.accountManager = accountManager;
        this.statusReporter = statusReporter;
        this.accountListener = Optional.absent();
    }

    /**
     * Package-level accessors that let the static nested poller read the delay and logger.
     */
    static long getRemovalCheckDelay() {
        return REMOVAL_CHECK_DELAY_MS;
    }

    static Logger getLogger() {
        return log;
    }

    private OnAccountsUpdateListener createListener(final String accountName) {
        return new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                onAccountsChanged(accountName, accounts);
            }
        };
    }

    private static boolean shouldNotify() {
        return false;
    }

    /**
     * Runs on each accounts update. The account counts as removed once no entry has its name
     * (case-insensitive) with the exchange account type that GmailExchangeActivator.matchesAccount
     * checks.
     */
    private void onAccountsChanged(String accountName, Account[] accounts) {
        if (!GmailExchangeActivator.matchesAccount(accounts, accountName)) {
            onAccountRemoved(accountName);
        }
    }

    @Override
    void onAccountRemoved(String accountName) {
        super.onAccountRemoved(accountName);
        if (shouldNotify()) {
            statusReporter.resumeRestrictions();
        }
    }

    @Override
    void stopListening() {
        // Cancels any queued poll first, so a poller started for an earlier account cannot fire
        // onAccountRemoved after a switch.
        handler.removeCallbacks(pendingRemoval);
        pendingRemoval = null;
        if (accountListener.isPresent()) {
            accountManager.removeOnAccountsUpdatedListener(accountListener.get());
        }
        accountListener = Optional.absent();
    }

    @Override
    public void startListening(String accountName) {
        // Clears any earlier listener and poller so that only this account is watched.
        stopListening();
        final OnAccountsUpdateListener listener = createListener(accountName);
        accountListener = Optional.of(listener);
        // The true flag makes AccountManager call the listener right away with the current
        // accounts, so an account that is already gone is handled at once.
        accountManager.addOnAccountsUpdatedListener(listener, handler, true);
        // Also poll, in case the removal is not reported to the listener
        pendingRemoval = new AccountRemovalPoller(this, handler, accountManager, accountName);
        if (shouldNotify()) {
            statusReporter.suspendRestrictions();
        }
    }

    /**
     * Self-rescheduling check that runs on handler. It holds its owner only weakly, so once the
     * owner has been collected the next run returns and posts nothing further.
     */
    private static final class AccountRemovalPoller implements Runnable {

        private final WeakReference<AccountRemovalHandler> ownerRef;
        private final Handler handler;
        private final AccountManager accountManager;
        private final String accountName;

        /**
         * Runs so far. It starts at 0 and is never reset, so one poller gives up after MAX_CHECKS
         * runs.
         */
        private int checkCount;

        AccountRemovalPoller(AccountRemovalHandler owner, Handler handler, AccountManager accountManager, String accountName) {
            super();
            this.ownerRef = new WeakReference<>(owner);
            this.handler = handler;
            this.accountManager = accountManager;
            this.accountName = accountName;
            // The first check is scheduled 10 seconds after creation; all fields are assigned
            // above this line, so the run sees them set.
            handler.postDelayed(this, getRemovalCheckDelay());
        }

        @Override
        public void run() {
            final AccountRemovalHandler owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            // Trace: if the account is still present on runs 1 to 5, each run reposts. On run 6
            // checkCount equals MAX_CHECKS, so the poller logs an error and forces the removal
            // cleanup anyway.
            checkCount++;
            if (GmailExchangeActivator.matchesAccount(accountManager.getAccounts(), accountName)) {
                if (checkCount < MAX_CHECKS) {
                    handler.postDelayed(this, getRemovalCheckDelay());
                } else {
                    getLogger().error("The account {} was not removed after 60 seconds!! Removing our listener now to clean up.", accountName);
                    owner.onAccountRemoved(accountName);
                }
            } else {
                getLogger().info("Account {} was removed without notification. Cleaning up now.", accountName);
                owner.onAccountRemoved(accountName);
            }
        }
    }
}
