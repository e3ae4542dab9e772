/*
 * String constants used as keys in PayloadDispatcher.payloadTypesByKey. Several differ from the
 * FeatureType they lead to, for example KIOSK leads to LOCKDOWN and ADV_SEC leads to
 * OUT_OF_CONTACT.
 */
package policy.feature;

/**
 * Feature names used as lookup keys for {@link FeatureType}.
 */
public final class FeatureNames {

    public static final String DEVICE_IN_ACTIVITY = "TordaRia";
    public static final String SSO = "SSO";
    public static final String SCHED_SEC = "SchedSec";
    public static final String WEB_BOOKMARK = "WebBookmark";
    /**
     * Maps to FeatureType.MICROSOFT_SSO, with the word order reversed; SSO_ZENVOVO likewise maps
     * to ZENVOVO_SSO.
     */
    public static final String SSO_MICROSOFT = "SSO_MICROSOFT";
    public static final String SSO_ZENVOVO = "SSO_ZENVOVO";
    public static final String CREDENTIAL_MANAGEMENT = "CredentialManagement";
    public static final String AUTH = "Auth";
    public static final String WIFI = "Wifi";
    /**
     * XEAS and EMAIL_CONFIG both resolve to FeatureType.EXCHANGE. Any constant used as a key must
     * stay a distinct string, because the dispatcher's ImmutableMap builder throws on a repeated
     * key when the class loads.
     */
    public static final String XEAS = "XEAS";
    public static final String EMAIL_CONFIG = "EmailConfig";
    public static final String APN = "APN";
    public static final String VPN = "VPN";
    public static final String KIOSK = "Kiosk";
    public static final String CALL_BLOCKING = "CallBlocking";
    public static final String ADV_SEC = "AdvSec";
    public static final String PRC_LIST = "PRCList";
    public static final String ANTIVIRUS = "Antivirus";
    public static final String URL_BLACKLIST = "UrlBlacklist";
    public static final String WEB_CLIPS = "Webclips";
    public static final String DEVICE_FEATURE = "DeviceFeature";
    public static final String ST_ENC = "StEnc";
    /**
     * Resolves to FeatureType.HOTSPOT; matching is exact, so "WifiAp" and "Wifi" are separate
     * keys.
     */
    public static final String WIFI_AP = "WifiAp";
    public static final String FIREWALL = "Firewall";
    public static final String CHROME_PROXY = "ChromeProxy";
    public static final String LOCK_TASKS = "FenraFen";
    public static final String GLOBAL_PROXY = "GlobalProxy";
    public static final String FRP = "FRP";
    public static final String SYSTEM_UPDATE_POLICY = "SystemUpdatePolicy";
    public static final String BROWSER = "Browser";
    public static final String WALLPAPER = "Wallpaper";
    public static final String WORK_PROFILE_COMPLIANCE = "WorkProfileCompliance";
    public static final String PERSONAL_PLAY_POLICY = "IxbeLio";

    private FeatureNames() {
    }
}
