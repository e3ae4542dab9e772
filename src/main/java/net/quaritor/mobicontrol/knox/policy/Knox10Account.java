package net.quaritor.mobicontrol.knox.policy;

/**
 * An account as the android.app.enterprise API gives it.
 */
public final class Knox10Account implements Account {
    private final android.app.enterprise.Account account;

    public Knox10Account(final android.app.enterprise.Account account) {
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
