/*
 * Static helpers for configuring mail accounts: AccountManager checks for an account of a given
 * type and user name, readable names for email type codes, config modes and error codes, and
 * cleanup of an LGMDMPOPIMAPConfig object. canProceed combines the account check with an error
 * code to decide whether a config step may go on.
 */
package email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import app.function.Function1;
import app.stream.FluentStream;
import app.util2.StringUtils;

public final class EmailAccountUtils {
    private static final String LGE_ACCOUNT_TYPE = "com.lge.email.account";
    private static final String EXCHANGE_ACCOUNT_TYPE = "com.android.exchange";

    private EmailAccountUtils() {
    }


    /**
     * A null or empty user name returns false without querying AccountManager; otherwise the name
     * is compared case-insensitively with each account of the given type.
     */
    private static boolean isAccountPresent(Context context, String userName, String accountType) {
        if (!StringUtils.isEmpty(userName)) {
            Account[] accs = AccountManager.get(context).getAccountsByType(accountType);
            return FluentStream.of(accs).anyMatch(matchAccountName(userName));
        }
        return false;
    }

    public static String getEmailTypeName(int emailType) {
        if (emailType == EmailType.POP.getCode()) {
            return "MDM_EMAIL_POP";
        } else if (emailType == EmailType.IMAP.getCode()) {
            return "MDM_EMAIL_IMAP";
        }
        else {
            return "MDM_EMAIL_UNKNOWN";
        }
    }

    public static String getConfigActionName(int mode) {
        switch (mode) {
            case EmailConfigConstants.MODE_ADD:
                return "MDM_CONFIG_ADD";
            case EmailConfigConstants.MODE_MODIFY:
                return "MDM_CONFIG_MODIFY";
            case EmailConfigConstants.MODE_DELETE:
                return "MDM_CONFIG_DELETE";
            default:
                return "MDM_CONFIG_UNKNOWN";
        }
    }

    /**
     * Produces e.g. "[5: MDM_EC_ACCOUNT_ERROR]"; a code with no enum entry, such as 42 or -1,
     * makes fromInt throw, and the catch writes "[42: UNKNOWN]" instead.
     */
    public static String formatErrorCode(int errorCode) {
        StringBuilder message = new StringBuilder(50);
        message.append('[');
        message.append(errorCode);
        message.append(": ");
        try {
            message.append(EmailErrorCode.fromInt(errorCode).name());
        } catch (Exception ex) {
            message.append("UNKNOWN");
        }
        message.append(']');
        return message.toString();
    }

    public enum EmailErrorCode {
        MDM_EC_OK(0),
        MDM_EC_FAIL(1),
        MDM_EC_CANCELLED(2),
        MDM_EC_MEMORY_ERROR(3),
        MDM_EC_NETWORK_ERROR(4),
        MDM_EC_ACCOUNT_ERROR(5),
        MDM_EC_ACCOUNT_SETTING_ERROR(6),
        MDM_EC_SERVER_ERROR(7),
        MDM_EC_SERVICE_ERROR(8),
        MDM_EC_TIMEOUT(9),
        MDM_EC_ACCOUNT_EXIST_ERROR(10),
        MDM_EC_ACCOUNT_NOT_FOUND_ERROR(11),
        MDM_EC_ACCOUNT_MAX_COUNT_ERROR(12),
        MDM_EC_ACCOUNT_FORMAT_ERROR(13),
        MDM_EC_USIM_CHANGED_ERROR(14),
        MDM_EC_BAD_REQUEST_ERROR(15),
        MDM_EC_MAX(16);

        private final int code;

        EmailErrorCode(int code) {
            this.code = code;
        }

        static int codeOf(EmailErrorCode errorCode) {
            return errorCode.code;
        }

        /**
         * Indexes values() by the code, which works because each constant's code equals its
         * ordinal, 0 to 16 in declaration order; inserting or reordering constants breaks that,
         * and out-of-range values throw.
         */
        public static EmailErrorCode fromInt(final int value) {
            return values()[value];
        }

        public int getErrorCode() {
            return code;
        }
    }

    public static boolean hasExchangeAccount(Context context, String userName) {
        return isAccountPresent(context, userName, EXCHANGE_ACCOUNT_TYPE);
    }

    public static boolean hasLgeAccount(Context context, String accountName) {
        return isAccountPresent(context, accountName, LGE_ACCOUNT_TYPE);
    }

    /**
     * False only when mode is MODE_MODIFY, an LGE account with this user name exists and errorCode
     * is 5, MDM_EC_ACCOUNT_ERROR; e.g. MODE_ADD with any code, or MODE_MODIFY with code 4, gives
     * true.
     */
    public static boolean canProceed(Context context, int mode, String userName, int errorCode) {
        return (mode !=  EmailConfigConstants.MODE_MODIFY ||
                !hasLgeAccount(context, userName) ||
                (hasLgeAccount(context, userName)
                        && errorCode != EmailErrorCode.codeOf(EmailErrorCode.MDM_EC_ACCOUNT_ERROR)));
    }

    /**
     * Replaces empty password strings with null on the passed object; null or non-empty passwords
     * stay unchanged.
     */
    public static void clearEmptyPasswords(LGMDMPOPIMAPConfig wrapper) {
        if (wrapper.POPIMAPpassword != null && wrapper.POPIMAPpassword.isEmpty()) {
            wrapper.POPIMAPpassword = null;
        }
        if (wrapper.SMTPPassword != null && wrapper.SMTPPassword.isEmpty()) {
            wrapper.SMTPPassword = null;
        }
    }

    private static Function1<Boolean, Account> matchAccountName(final String userName) {
        return new Function1<Boolean, Account>() {
            @Override
            public Boolean invoke(Account account) {
                return account.name.equalsIgnoreCase(userName);
            }
        };
    }
}
