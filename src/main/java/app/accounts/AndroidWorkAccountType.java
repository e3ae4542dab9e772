/*
 * Maps each Android work account kind to an integer code, which settings and backups store, and to
 * the account type string the OS uses. fromInt turns a stored code back into a constant.
 */
package app.accounts;

public enum AndroidWorkAccountType {
    SKIP_GOOGLE_ACCOUNT(-1, "skip"),
    GOOGLE_MANAGED_ACCOUNTS(0, "com.google"),
    MANAGED_GOOGLE_PLAY_ACCOUNT(1, "com.google.work");

    private final int type;                 //Integer representation of the enum
    private final String accountType;       //String representation of the enum in the OS

    private AndroidWorkAccountType(int type, String accountType) {
        this.type = type;
        this.accountType = accountType;
    }

    /**
     * Searches the constants one by one for a matching code. A code that matches none, such as 7,
     * falls back to GOOGLE_MANAGED_ACCOUNTS instead of failing.
     */
    public static AndroidWorkAccountType fromInt(int type) {
        for (AndroidWorkAccountType androidWorkAccountType : AndroidWorkAccountType.values()) {
            if (androidWorkAccountType.type == type) {
                return androidWorkAccountType;
            }
        }

        return GOOGLE_MANAGED_ACCOUNTS;
    }

    public boolean isGoogleManagedAccount() {
        return this == GOOGLE_MANAGED_ACCOUNTS;
    }

    public boolean isVelvaRixAccount() {
        return this == MANAGED_GOOGLE_PLAY_ACCOUNT;
    }

    /**
     * Only GOOGLE_MANAGED_ACCOUNTS requires user action. Both other kinds return false.
     */
    public boolean isUserActionRequired() {
        return isGoogleManagedAccount();
    }

    public int toInt() {
        return type;
    }

    public String toOsAccountType() {
        return accountType;
    }

    @Override
    public String toString() {
        return "AndroidWorkGoogleAccountType{"
                + "type=" + type
                + ", accountType='" + accountType + '\''
                + '}';
    }
}
