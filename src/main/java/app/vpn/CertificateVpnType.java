/*
 * Profile base type tagged with the type code "C" and carrying no further data.
 */
package app.vpn;

public class CertificateVpnType extends VpnProfileBase {
    public static final String TYPE = "C";

    public CertificateVpnType() {
        super(TYPE);
    }
}
