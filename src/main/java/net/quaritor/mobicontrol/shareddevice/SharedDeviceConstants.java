package net.quaritor.mobicontrol.shareddevice;

/**
 * Holds only constants used as message bus topics and login state payloads.
 */
public final class SharedDeviceConstants {
    private SharedDeviceConstants() {
        // prevent instantiation
    }


    /**
     * Login state constants for shared device login status changes.
     */
    public static final class LoginState {
        private LoginState() {
        }

        /**
         * Posted as the LOGIN_STATUS_CHANGED payload when the stored state becomes 1.
         */
        public static final String LOGGED_IN = "logged_in";

        /**
         * Also read as the message's operation by the redirect tracker's logout listener.
         */
        public static final String LOGGED_OUT = "logged_out";

        public static final String LOGIN_FAILED = "login_failed";

    }


    /**
     * Message identifiers for shared device operations.
     */
    public static final class MessageNames {
        /**
         * Each field below is a bus topic matched by exact string. Renaming a value disconnects
         * senders from subscribers that use the old string.
         */
        private MessageNames() {
        }

        // Configuration received
        public static final String CONFIGURATION_CHANGED = "net.quaritor.mobicontrol.multiuser.configuration_changed";

        // Configuration written to storage
        public static final String CONFIGURATION_WRITTEN = "net.quaritor.mobicontrol.multiuser.configuration_written";

        /**
         * Notifies that the login status changed.
         */
        public static final String LOGIN_STATUS_CHANGED = "net.quaritor.mobicontrol.multiuser.user_login_status_changed";

        /** Notifies that an LDAP issue has occurred. */
        public static final String LDAP_ERROR = "net.quaritor.mobicontrol.multiuser.user_ldap_error";

        // User logout
        public static final String USER_LOGOUT = "net.quaritor.mobicontrol.multiuser.user_logout";

        // Shared device wipe
        public static final String SHARED_DEVICE_WIPE = "net.quaritor.mobicontrol.multiuser.shared_device_wipe";

        // Shared device logout
        public static final String SHARED_DEVICE_LOGOUT = "net.quaritor.mobicontrol.multiuser.shared_device_logout";

        // Shared device Azure logout
        public static final String AZURE_LOGOUT = "net.quaritor.mobicontrol.multiuser.azure_logout";

        // Shared device Azure update user
        public static final String AZURE_UPDATE_USER = "net.quaritor.mobicontrol.multiuser.azure_update_user";

    }
}
