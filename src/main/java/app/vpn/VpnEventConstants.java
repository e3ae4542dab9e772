/*
 * Shared event name and bundle key for the account-created message; the private constructor blocks
 * instantiation.
 */
package app.vpn;

public final class VpnEventConstants {
    public static final String ACCOUNT_CREATED_EVENT = "net.quaritor.mobicontrol.vpn-account-created";
    public static final String ACCOUNT_NAME_KEY = "account_name";

    private VpnEventConstants() {
    }
}
