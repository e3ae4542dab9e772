/*
 * Maps an email type to an Android string resource id for create, modify, cancel and default error
 * messages, falling back to a generic message, or to 0 for modify, when the type is neither IMAP
 * nor POP.
 */
package email;

import net.quaritor.mobicontrol.core.R;

public final class EmailErrorMessages {

    private EmailErrorMessages() {
        // hide
    }


    public static int getCreateAccountErrorResId(EmailType type) {
        if (type == EmailType.IMAP) {
            return R.string.str_cannot_create_imap_account;
        } else if (type == EmailType.POP) {
            return R.string.str_cannot_create_pop_account;
        } else {
            return R.string.cannot_create_email_account;
        }
    }


    public static int getDefaultErrorResId() {
        return R.string.error_email_default_error;
    }


    /**
     * No generic modify message is returned here, so any other type, null included, gives 0.
     */
    public static int getModifyAccountErrorResId(EmailType type) {
        if (type == EmailType.IMAP) {
            return R.string.str_cannot_modify_imap_account;
        } else if (type == EmailType.POP) {
            return R.string.str_cannot_modify_pop_account;
        } else {
            return 0;
        }
    }


    /**
     * Takes a type string, not an EmailType: "I" or "imap" and "P" or "pop3" match in any case,
     * and null falls through to the generic message.
     */
    public static int getUserCanceledResId(String type) {
        if (isImapType(type)) {
            return R.string.str_user_canceled_imap_account;
        } else if (isPopType(type)) {
            return R.string.str_user_canceled_pop_account;
        } else {
            return R.string.str_user_canceled_email_account;
        }
    }

    private static boolean isImapType(String type) {
        return "I".equalsIgnoreCase(type) || "imap".equalsIgnoreCase(type);
    }


    private static boolean isPopType(String type) {
        return "P".equalsIgnoreCase(type) || "pop3".equalsIgnoreCase(type);
    }
}
