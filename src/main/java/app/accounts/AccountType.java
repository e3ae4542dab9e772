package app.accounts;

/**
 * Device account types that the shared device's login record leaves out: the Managed Google Play
 * account, which belongs to the device (the account remover keeps it at logout as well).
 */
public enum AccountType {
    EXCLUDED(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT.toOsAccountType());

    private final String type;

    AccountType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
