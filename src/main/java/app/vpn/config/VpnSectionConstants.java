/*
 * Holds the "VPN" section name shared by the settings keys in this package; the private
 * constructor keeps it from being instantiated.
 */
package app.vpn.config;

public final class VpnSectionConstants {
    public static final String section = "VPN";

    private VpnSectionConstants() {
    }
}
