/*
 * Waits for a Google-type account to appear in AccountManager. When it sees one, it reports it
 * once on the message bus and then stops listening. Each update is scanned for the first such
 * account that AccountManager still lists under that type. That account is sent with an empty
 * device hint, after pending GOOGLE_ACCOUNT actions are cleared.
 */
package afw.provisioning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;

import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

public final class AccountsUpdateListener implements OnAccountsUpdateListener {

    private final AccountManager accountManager;
    private final PendingActionManager pendingActionManager;
    private final MessageBus messageBus;

    // Constants
    private static final Logger logger = LoggerFactory.getLogger(AccountsUpdateListener.class);
    public static final companion Companion = new companion();

    @Inject
    public AccountsUpdateListener(AccountManager accountManager,
                                  PendingActionManager pendingActionManager,
                                  MessageBus messageBus) {
        this.accountManager = accountManager;
        this.pendingActionManager = pendingActionManager;
        this.messageBus = messageBus;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Account managedAccount = null;

        for (Account account : accounts) {
            if (account == null) {
                continue;
            }
            // Accounts of any other type are skipped before the AccountManager query, so only
            // Google-type candidates cost a lookup.
            String googleAccountType = GoogleManagedAccountCreator.GOOGLE_ACCOUNT_TYPE;
            if (!account.type.equalsIgnoreCase(googleAccountType)) {
                continue;
            }

            // Rechecks against a fresh list from AccountManager, so an account in the update that
            // is no longer listed under this type is not reported. The loop stops at the first
            // account that passes.
            Account[] accountsOfType = this.accountManager.getAccountsByType(googleAccountType);
            if (Arrays.asList(accountsOfType).contains(account)) {
                managedAccount = account;
                break;
            }
        }

        if (managedAccount != null) {
            logger.debug("enabling profile");
            // Unregistering before sending makes this one-shot: later account changes do not
            // produce a second MANAGED_ACCOUNT_CREATED message.
            this.accountManager.removeOnAccountsUpdatedListener(this);
            this.pendingActionManager.deletePendingActionsOfType(PendingActionType.GOOGLE_ACCOUNT);
            MessageBundle data = new MessageBundle();
            data.put("account", managedAccount);
            data.put("deviceHint", "");
            this.messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.MANAGED_ACCOUNT_CREATED", "gma_action", data));
        }
    }

    /**
     * Has no members, and the private constructor keeps other classes from creating instances.
     */
    public static final class companion {
        private companion() {
        }
    }
}
