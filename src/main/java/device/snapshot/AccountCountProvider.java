/*
 * Counts the accounts known to the Android AccountManager and returns the total through the
 * UserAccountsCounter interface.
 */
package device.snapshot;

import android.accounts.AccountManager;

import javax.inject.Inject;

public class AccountCountProvider implements UserAccountsCounter {

    private final AccountManager accountManager;

    @Inject
    public AccountCountProvider(final AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public int getCount() {
        // getAccounts takes no account type, so accounts of every type are counted.
        return accountManager.getAccounts().length;
    }
}
