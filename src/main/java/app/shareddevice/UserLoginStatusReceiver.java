/*
 * Keeps a comma-joined list of account names in SharedDeviceSettings between a shared-device login
 * and logout, driven by the user_login_status_changed message bus topic. The message operation
 * picks the path. Login snapshots the AccountManager accounts, while logout hands the recorded
 * names to AccountRemover and then drops the record.
 */
package app.shareddevice;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import app.accounts.AccountType;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import afw.provisioning.AccountRemover;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;

/**
 * Records the device accounts when a user logs in and removes the recorded accounts
 * when the user logs out; on any other status the record is cleared.
 */
@Subscriber
public final class UserLoginStatusReceiver {

    private static final String ACCOUNT_SEPARATOR = ",";

    private final AccountManager accountManager;
    private final SharedDeviceSettings sharedDeviceStorage;
    private final AccountRemover accountRemover;

    @Inject
    public UserLoginStatusReceiver(AccountManager accountManager, SharedDeviceSettings sharedDeviceStorage, AccountRemover accountRemover) {
        this.accountManager = accountManager;
        this.sharedDeviceStorage = sharedDeviceStorage;
        this.accountRemover = accountRemover;
    }

    private void clearSharedDeviceStorage() {
        sharedDeviceStorage.clearAccountsRecord();
    }

    private void reportLoggedInAccounts() {
        // Accounts of the excluded type are never recorded.
        Collection<Account> accounts = new ArrayList<>();
        for (Account account : accountManager.getAccounts()) {
            if (!Objects.equals(account.type, AccountType.EXCLUDED.getType())) {
                accounts.add(account);
            }
        }
        // Only names are joined, with no prefix or suffix, and the -1 limit never truncates, so
        // "..." is never added. Accounts a@x and b@y give "a@x,b@y", and no accounts give an empty
        // string.
        sharedDeviceStorage.setAccountsRecord(CollectionsKt.joinToString(accounts, ACCOUNT_SEPARATOR, "", "", -1, "...", account -> account.name));
    }

    private void restoreAccounts() {
        // Splitting on the same separator recovers the names, so "a@x,b@y" becomes [a@x, b@y]. An
        // empty record yields a list holding one empty string.
        accountRemover.removeAccounts(StringsKt.split(sharedDeviceStorage.getAccountsRecord(), new String[]{ACCOUNT_SEPARATOR}, false, 0));
        // The record is dropped after removal, so a repeated logout message does not pass the same
        // names again.
        sharedDeviceStorage.clearAccountsRecord();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.multiuser.user_login_status_changed"))
    public void onUserLoginStatusChanged(Message2 message) {
        String operation = message.getOperation();
        // A null operation, like any value other than the two cases, ends in clearing the record.
        if (operation != null) {
            switch (operation) {
                case "logged_in":
                    reportLoggedInAccounts();
                    // Returning here skips the clear below, which would otherwise erase the record
                    // that was just written.
                    return;
                case "logged_out":
                    restoreAccounts();
                    return;
            }
        }
        clearSharedDeviceStorage();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        final Companion companion = new Companion();
        COMPANION = companion;
    }

    public static final Companion COMPANION;
}
