package net.quaritor.mobicontrol.knox.policy;

/**
 * An account as the com.samsung.android.knox.accounts API gives it.
 */
public final class Knox30Account implements Account {
    private final com.samsung.android.knox.accounts.Account account;

    public Knox30Account(final com.samsung.android.knox.accounts.Account account) {
        this.account = account;
    }

    @Override
    public String getEmailAddress() {
        return account.getEmailAddress();
    }

    @Override
    public String getDomain() {
        return account.getDomain();
    }

    @Override
    public String getUser() {
        return account.getUser();
    }

    @Override
    public String getServer() {
        return account.getServer();
    }
}
