/*
 * Answers whether an app, identified by its app id and hex-encoded signing certificate, holds a
 * requested set of AppPermission bits. It looks the pair up in a fixed table built once when the
 * class loads. The granted mask is then tested against the requested mask with bitwise AND.
 * Nothing in the class changes after initialisation, and callers use the static hasPermissions
 * method directly.
 */
package allowedapps;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

/**
 * Defines the list of Allowed Apps per certificate/app-id.
 *
 * <p>Each entry maps an app id and its hex-encoded signing certificate to a mask of {@link AppPermission} codes.
 */
public final class AllowedAppPolicy {
    // Hex-encoded signing certificate shared by all built-in allowed apps
    public static final String CERTIFICATE = "30820259308201C2A00302010202044CFFFE43300D06092A864886F70D01010505003071310B30090603550406130243413110300E060355040813074F6E746172696F311430120603550407130B4D6973736973736175676131123010060355040A1309534F544920496E632E31123010060355040B1309534F544920496E632E3112301006035504031309534F544920496E632E301E170D3130313230383231353330375A170D3335313230323231353330375A3071310B30090603550406130243413110300E060355040813074F6E746172696F311430120603550407130B4D6973736973736175676131123010060355040A1309534F544920496E632E31123010060355040B1309534F544920496E632E3112301006035504031309534F544920496E632E30819F300D06092A864886F70D010101050003818D003081890281810086813C80EA712D17C5DFF4B1C7908BFA34096F4AEDFC23DFE2676A3283392B2A2D73E68C49598C650F160BB7D99A6C42A9E1D707C157D5B8B217ECAD8003E43AF64B5DB58E7DD13C3DB893C106B64F34F8E3788056A3928381DE71DC1FA13EDB1A0FB5698E15F0FC0512EC6C2FA6272528AEFAAFC5C0F79677EE466B44F359C90203010001300D06092A864886F70D01010505000381810014981540551A498D3C21F60081E181AD67BEEBBEBD184DFE067A99E20E7D75D6F4880E685B3FE2E90C30BCF3E378FADC3FC7CCE3EBC4D48B67DAE75A8D94D7B1F248C86E9B31F8560C90AC3BCE2DF9BC1808F0F6A4C44E679A7D34B6A09D80104251680F75D8A1B19529B25879A5B948CF82E0D83960435FAC2A0F9C47291CD5";
    /**
     * Shared instance; the class holds no per-instance state, so this reference carries no data of
     * its own.
     */
    public static final AllowedAppPolicy INSTANCE = new AllowedAppPolicy();

    /**
     * Map.ofEntries returns an unmodifiable map and throws during class initialisation if two
     * entries share a key or anything is null. Each value ORs single-bit codes; the fourth entry
     * gives 1 | 2 | 64 | 2^32 = 4294967363, or 0x100000043.
     */
    private static final Map<kotlin.Pair<String, String>, Long> permissionsByApp = Map.ofEntries(
            Map.entry(
                    new kotlin.Pair<>("net.quaritor.vpn", CERTIFICATE),
                    AppPermission.SOTI_VPN.getCode() |
                    AppPermission.FEATURE_REPORT.getCode() |
                    AppPermission.FILE_CONTENT.getCode() |
                    AppPermission.COMM_MUX.getCode() |
                    AppPermission.DEVICE_INFO.getCode() |
                    AppPermission.NETWORK_INFO.getCode()
            ),

            Map.entry(
                    new kotlin.Pair<>("net.quaritor.snap", CERTIFICATE),
                    AppPermission.EXECUTE_SCRIPT.getCode() |
                    AppPermission.SNAP_LOCKDOWN.getCode() |
                    AppPermission.DEVICE_INFO.getCode() |
                    AppPermission.HARDWARE_INFO.getCode() |
                    AppPermission.NETWORK_INFO.getCode() |
                    AppPermission.PACKAGE_INFO.getCode() |
                    AppPermission.USAGE_INFO.getCode() |
                    AppPermission.CUSTOM_ATTRIBUTE_INFO.getCode() |
                    AppPermission.FILE_CONTENT.getCode()
            ),

            Map.entry(
                    new kotlin.Pair<>("net.quaritor.xsight", CERTIFICATE),
                    AppPermission.FILE_CONTENT.getCode() |
                    AppPermission.DATA_COLLECTOR.getCode() |
                    AppPermission.DEVICE_INFO.getCode() |
                    AppPermission.PACKAGE_INFO.getCode() |
                    AppPermission.NETWORK_INFO.getCode() |
                    AppPermission.USAGE_INFO.getCode()
            ),

            Map.entry(
                    new kotlin.Pair<>("net.quaritor.settingsmanager", CERTIFICATE),
                    AppPermission.SETTINGS_CONFIG.getCode() |
                    AppPermission.DEVICE_INFO.getCode() |
                    AppPermission.SANDBOX_FILE.getCode() |
                    AppPermission.EXECUTE_SCRIPT.getCode()
            ),

            Map.entry(
                    new kotlin.Pair<>("net.quaritor.hub", CERTIFICATE),
                    AppPermission.COMM_API.getCode() |
                    AppPermission.SEND_LOG_MESSAGE.getCode() |
                    AppPermission.DEVICE_INFO.getCode() |
                    AppPermission.SANDBOX_FILE.getCode()
            ),

            Map.entry(
                   new kotlin.Pair<>("net.quaritor.surf", CERTIFICATE),
                   AppPermission.SEND_LOG_MESSAGE.getCode() |
                   AppPermission.CUSTOM_ATTRIBUTE_INFO.getCode() |
                   AppPermission.DEVICE_INFO.getCode() |
                   AppPermission.SANDBOX_FILE.getCode() |
                   AppPermission.CLIENT_CERTIFICATE.getCode()
            )
    );

    /**
     * Private so no other instances can be created.
     */
    private AllowedAppPolicy() {}

    /**
     * The signature is upper-cased with Locale.ROOT before lookup, so lowercase hex matches the
     * upper-case table keys; the app id must match exactly, and a null signature throws. An
     * unknown pair grants 0. Against 0x100000043, a request for 0x100000001 returns true, while
     * HARDWARE_INFO (1L << 33) returns false. A request of 0 is true even for an unknown app.
     */
    public static boolean hasPermissions(String appId, String signature, long permissions) {
        long granted = permissionsByApp.getOrDefault(new kotlin.Pair<>(appId, signature.toUpperCase(Locale.ROOT)), 0L);
        return (granted & permissions) == permissions;
    }
}
