package app.vpn;

/**
 * Checked and package-private. queryService wraps it in VpnException2.
 */
class VpnException extends Exception {

    VpnException(String message) {
        super(message);
    }

    VpnException(Exception e) {
        super(e);
    }
}
