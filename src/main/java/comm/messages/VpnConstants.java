/*
 * Holds a single package name string constant for the VPN package.
 */
package comm.messages;

public final class VpnConstants
{
    public static final String VPN_PACKAGE = "net.quaritor.vpn";
}
