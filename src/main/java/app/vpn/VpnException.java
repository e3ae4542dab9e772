/*
 * Checked exception for bind and setup failures, plus a nested Profile type that the service
 * client and connection code surface to their callers.
 */
package app.vpn;

import net.quaritor.mobicontrol.MobiControlException;

class VpnException extends Exception {

    VpnException(String message) {
        super(message);
    }

    VpnException(Exception e) {
        super(e);
    }

    VpnException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Profile does not extend VpnException, so catching VpnException does not catch it;
     * queryService converts from one to the other.
     */
    public static class Profile extends MobiControlException {

        public Profile(String message) {
            super(message);
        }

        public Profile(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
