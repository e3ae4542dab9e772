/*
 * Waits for a configured exchange account to appear in AccountManager, then reports activation
 * success through the base handler. startListening registers one listener on the injected handler
 * and replaces any earlier one. Each update checks the account list with AccountMatcher. A match
 * on the account's email address calls onActivationResult with SUCCESS, which in turn calls
 * stopListening. AccountMatcher is shared through MATCHER and the static matchesAccount, which
 * AccountListenerHandler also uses to detect removal.
 */
package email.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.AndroidWorkAccountType;
import app.annotations.ParamBindingQualifier;
import app.messagebus.MessageBus;
import app.prefs.AfwPreferences;
import ds.message.BusMessageFactory;
import email.EmailAccountIdMappingDao;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;
import email.pending.EmailPendingActionManager;
import strings.StringRetriever;
import installation.EventReporter;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Activates Gmail exchange accounts once they show up on the device.
 */
public final class GmailExchangeActivator extends ExchangeActivationHandler {

    /**
     * Exposed through getAccountType; matching compares against the exchange type literal, not
     * this value.
     */
    private static final String accountType = AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT.toOsAccountType();

    private static final Logger log = LoggerFactory.getLogger(GmailExchangeActivator.class);

    public static final String GMAIL_ACCOUNT_TYPE = "com.google.android.gm.exchange";

    public static final AccountMatcher MATCHER = new AccountMatcher();

    private final Handler handler;

    private final AccountManager accountManager;
    /**
     * Listener from the last startListening call; null until the first call.
     */
    private OnAccountsUpdateListener listener;

    @Inject
    public GmailExchangeActivator(AfwPreferences afwPreferences, MessageBus messageBus,
                                  BusMessageFactory dsMessageMaker, EmailAccountIdMappingDao mappingStorage,
                                  EmailPendingActionManager notificationManager,
                                  StringRetriever stringRetriever,
                                  FeatureReportService featureReportService,
                                  @ParamBindingQualifier Handler handler,
                                  AccountManager accountManager,
                                  EventReporter installationStatusNotifier) {
        super(afwPreferences, featureReportService, messageBus, dsMessageMaker, mappingStorage,
                notificationManager, stringRetriever, installationStatusNotifier);
        this.handler = handler;
        this.accountManager = accountManager;
    }

    public static String getAccountType() {
        return accountType;
    }

    public static boolean matchesAccount(final Account[] accounts, final String accountName) {
        return MATCHER.matchesAccount(accounts, accountName);
    }

    @SuppressLint("VisibleForTests")
    private OnAccountsUpdateListener createListener(final FullExchangeAccount exchangeAccount) {
        // The lambda captures the account, so each listener checks for the address of the account
        // it was created for.
        return accounts -> handleAccountsUpdated(exchangeAccount, this, accounts);
    }

    public static final class AccountMatcher {
        public final boolean matchesAccount(Account[] accounts, String accountName) {
            List accountList = ArraysKt.toList(accounts);
            if (accountList != null && accountList.isEmpty()) {
                return false;
            } else {
                Iterator iterator = ((Iterable)accountList).iterator();

                Account account;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    account = (Account)iterator.next();
                } while(account == null
                        || !StringsKt.equals(accountName, account.name, true)
                        || !"com.google.android.gm.exchange".equals(account.type));

                return true;
            }
        }

        public final String getAccountType() {
            return GmailExchangeActivator.getAccountType();
        }

    }

    @Override
    public void stopListening() {
        accountManager.removeOnAccountsUpdatedListener(listener);
    }

    @Override
    public void startListening(FullExchangeAccount exchangeAccount) {
        if (null != listener) {
            stopListening();
            log.warn("Listener was not removed! Removing it now");
        }
        listener = createListener(exchangeAccount);
        // The true flag delivers the current accounts right away, so an account that is already
        // present activates without waiting for a change.
        accountManager.addOnAccountsUpdatedListener(listener, handler, true);
    }

    /**
     * Static helper behind the listener lambda. No result is sent while the address is absent, so
     * the listener stays registered until a match appears.
     */
    private static final void handleAccountsUpdated(final ExchangeAccount2 account, final GmailExchangeActivator self, Account[] accounts) {
        AccountMatcher matcher = GmailExchangeActivator.MATCHER;
        String emailAddress = account.getEmailAddress();
        if (matcher.matchesAccount(accounts, emailAddress)) {
            self.onActivationResult(account, ApplyResult.SUCCESS);
        }

    }

}
