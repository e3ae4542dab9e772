package net.quaritor.mobicontrol.auth;

import app.messagebus.MessageBundle;

/**
 * Password policy UI related extras.
 *
 */
public final class PasswordPolicyUiExtras {
    public static final String PASSWORD_STATUS_KEY = "password_status";

    /**
     * These are the values stored under PASSWORD_STATUS_KEY by createMessageData. Readers should
     * compare against these constants.
     */
    public static final int PASSWORD_AGE_OK = 0;
    public static final int PASSWORD_EXPIRING = 1;
    public static final int PASSWORD_EXPIRED = 2;
    public static final int PASSWORD_ADMIN_PROMPT_CHANGE = 3;

    public static final PasswordPolicyUiExtras.Companion Companion = new PasswordPolicyUiExtras.Companion();

    public static final class Companion {

        /**
         * The constructor is private, so the static Companion field is the only instance.
         */
        private Companion() {
        }

        /**
         * Builds the message data carrying the password status.
         *
         * @param status Password status.
         * @return The message bundle.
         */
        public final MessageBundle createMessageData(int status) {
            MessageBundle bundle = new MessageBundle();
            bundle.putInt(PasswordPolicyUiExtras.PASSWORD_STATUS_KEY, status);
            return bundle;
        }
    }
}
