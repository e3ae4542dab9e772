/*
 * Checked exception for VPN settings that cannot be read, optionally carrying the underlying
 * cause.
 */
package app.vpn;

public class VpnSettingsException extends Exception {
    public VpnSettingsException(final String message) {
        super(message);
    }

    public VpnSettingsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
