/*
 * Enumerates the supported email account kinds, each with a numeric code, a short intern code that
 * the DAO stores, a display name and a list of Android package names serving that kind. fromInt
 * and fromString turn external values back into a constant, and both answer UNDEFINED instead of
 * null for anything they do not recognise.
 */
package email;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public enum EmailType {
    UNDEFINED(0, "unknown", "UNKNOWN", ImmutableList.<String>of()),
    /**
     * POP and IMAP share the stock and Samsung email packages and differ only in their Gmail
     * entry; UNDEFINED, GMAIL and POP_IMAP have empty lists.
     */
    POP(1, "P", "POP3", ImmutableList.of(
            EmailType.EmailPackageNames.ANDROID_EMAIL,
            EmailType.EmailPackageNames.SAMSUNG_EMAIL,
            EmailType.EmailPackageNames.GMAIL_POP3)
            ),
    IMAP(2, "I", "IMAP",
            ImmutableList.of(
                    EmailPackageNames.ANDROID_EMAIL,
                    EmailPackageNames.SAMSUNG_EMAIL,
                    EmailPackageNames.GMAIL_LEGACY_IMAP)
    ),
    EXCHANGE(3, "S", "EXCHANGE",
            ImmutableList.of(
                    EmailPackageNames.ANDROID_EXCHANGE,
                    EmailPackageNames.GMAIL_EXCHANGE,
                    EmailPackageNames.SAMSUNG_EXCHANGE
            )),
    GMAIL(5, "G", "GMAIL", ImmutableList.<String>of()),
    POP_IMAP(100, "P&I", "POP3&IMAP", ImmutableList.<String>of());

    public static final class EmailPackageNames {
        public static final String ANDROID_EXCHANGE = "com.android.exchange";
        public static final String SAMSUNG_EXCHANGE = "com.samsung.android.exchange";
        public static final String GMAIL_EXCHANGE = "com.google.android.gm.exchange";
        public static final String GMAIL_POP3 = "com.google.android.gm.pop3";
        public static final String GMAIL_LEGACY_IMAP = "com.google.android.gm.legacyimap";
        public static final String ANDROID_EMAIL = "com.android.email";
        public static final String SAMSUNG_EMAIL = "com.samsung.android.email";

        private EmailPackageNames() {

        }
    }


    private static final String POP_CONFIG_NAME = "POP";
    private final int code;
    private final String internCode;
    private final String displayName;
    private final List<String> accountTypes;

    EmailType(int code, String internCode, String displayName, List<String> accountTypes) {
        this.code = code;
        this.internCode = internCode;
        this.displayName = displayName;
        this.accountTypes = accountTypes;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInternCode() {
        return internCode;
    }

    /**
     * Linear search over values(); a code with no constant, such as 4, gives UNDEFINED.
     */
    public static EmailType fromInt(int code) {
        for (EmailType emailType : EmailType.values()) {
            if (emailType.getCode() == code) {
                return emailType;
            }
        }
        return UNDEFINED;
    }

    /**
     * Null or empty returns UNDEFINED at once. Matching is case-insensitive and tried POP, IMAP,
     * EXCHANGE, GMAIL in that order; only these four can come from a match and anything else gives
     * UNDEFINED, e.g. "s" gives EXCHANGE and "imap" gives IMAP.
     */
    public static EmailType fromString(String value) {
        EmailType type = UNDEFINED;
        if (Strings.isNullOrEmpty(value)) {
            return type;
        }
        if (isEmailTypePop(value)) {
            type = POP;
        } else if (isEmailTypeImap(value)) {
            type = IMAP;
        } else if (isEmailTypeExchange(value)) {
            type = EXCHANGE;
        } else if (isEmailTypeGmail(value)) {
            type = GMAIL;
        }
        return type;
    }

    private static boolean isEmailTypeExchange(String emailType) {
        return EXCHANGE.getInternCode().equalsIgnoreCase(emailType)
                || EXCHANGE.getDisplayName().equalsIgnoreCase(emailType);
    }

    private static boolean isEmailTypeGmail(String emailType) {
        return GMAIL.getInternCode().equalsIgnoreCase(emailType)
                || GMAIL.getDisplayName().equalsIgnoreCase(emailType);
    }

    private static boolean isEmailTypeImap(String emailType) {
        return IMAP.getInternCode().equalsIgnoreCase(emailType)
                || IMAP.getDisplayName().equalsIgnoreCase(emailType);
    }

    /**
     * POP accepts its intern code "P" or the name "POP", not its display name "POP3", while the
     * other three checks accept intern code or display name.
     */
    private static boolean isEmailTypePop(String emailType) {
        return POP.getInternCode().equalsIgnoreCase(emailType)
                || POP_CONFIG_NAME.equalsIgnoreCase(emailType);
    }

    /**
     * Returns the constant's own immutable list, so callers cannot change it; a null type throws.
     */
    public static List<String> getAccountTypes(EmailType type) {
        return type.accountTypes;
    }
}
