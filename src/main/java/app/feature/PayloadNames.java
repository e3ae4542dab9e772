/*
 * Holds the string names of payload types as constants; the private constructor keeps the class
 * from being instantiated.
 */
package app.feature;

public final class PayloadNames {
    private PayloadNames() {}
    /**
     * Values mix lowercase, camel case and all-caps forms, and nothing normalizes them here, so a
     * value must be kept character for character; changing one changes the key it names.
     */
    public static final String WIPE_EAS = "wipeeas";
    public static final String BROWSER = "Browser";
    public static final String DEFINITION = "definition";
    /**
     * WIPE and WIPE_EAS are separate names, just as EAS is separate from EXCHANGE_EMAIL further
     * down.
     */
    public static final String WIPE = "wipe";
    public static final String VPN_LINK = "VpnLink";
    public static final String LOCK_SCREEN_STRING = "LockScreenString";
    public static final String LOCKSCREEN_OVERLAY = "LockscreenOverlay";
    public static final String MDM_LOG = "MdmLog";
    public static final String SCAN = "scan";
    public static final String TIME_SYNC = "timesync";
    public static final String WEB_BOOKMARK = "WebBookmark";
    /**
     * WIFI_ACCESS_RESTRICTION and WIFI_ACCESS_RULE below are two distinct names, not aliases of
     * one another.
     */
    public static final String WIFI_ACCESS_RESTRICTION = "WifiAccessRestriction";
    public static final String CREDENTIAL_MANAGEMENT = "CredentialManagement";
    public static final String SHARED_DEVICE = "SharedDevice";
    public static final String FRP = "FRP";
    public static final String SYSTEM_UPDATE_POLICY = "SystemUpdatePolicy";
    public static final String WALLPAPER = "Wallpaper";
    public static final String WORK_PROFILE_COMPLIANCE = "WorkProfileCompliance";
    /**
     * This value and the two that follow do not spell out their constant names; use them exactly
     * as written.
     */
    public static final String PERSONAL_PLAY_POLICY = "IxbeLio";
    public static final String APP_CATALOG_SCHEDULE = "AppCatalogSchedule";
    public static final String DELEGATE_SCOPE = "RenroTra";
    public static final String DEVICE_INACTIVITY = "TordaRia";
    public static final String SSO = "SSO";
    public static final String SCHEDULE_SCRIPTS = "schedulescripts";
    public static final String CHROME_PROXY = "ChromeProxy";
    public static final String URL_BLACKLIST = "UrlBlacklist";
    public static final String ANTIVIRUS_PROTECTION = "AntivirusProtection";
    public static final String GLOBAL_PROXY = "GlobalProxy";
    public static final String APN = "apn";
    /**
     * Separate from SSO and SSO_ZENVOVO; each is its own name.
     */
    public static final String SSO_MICROSOFT = "SSO_MICROSOFT";
    public static final String APP_CONTROL = "appcontrol";
    public static final String SSO_ZENVOVO = "SSO_ZENVOVO";
    public static final String AUTH = "auth";
    public static final String WIFI_EXTENSIONS = "wifiExtensions";
    public static final String CALL_POLICY = "callpolicy";
    public static final String DEVICE_FEATURE = "DeviceFeature";
    public static final String EAS = "eas";
    /**
     * Three separate encryption names exist; ENCRYPTION is neither of the external or internal
     * ones.
     */
    public static final String ENCRYPTION = "Encryption";
    public static final String ENCRYPTION_EXTERNAL = "EncryptionExternal";
    public static final String ENCRYPTION_INTERNAL = "EncryptionInternal";
    public static final String EXCHANGE_EMAIL = "ExchangeEmail";
    public static final String FIREWALL = "Firewall";
    public static final String WIFI_ACCESS_RULE = "WifiAccessRule";
    public static final String IMAP_POP3 = "ImapPop3";
    public static final String KNOX_PASSWORD = "KnoxPassword";
    /**
     * KNOX_VPN_LINK, VPN_LINK and VPN are three distinct names.
     */
    public static final String KNOX_VPN_LINK = "KnoxVpnLink";
    public static final String LOCKDOWN = "lockdown";
    public static final String VPN = "vpn";
    public static final String WEB_FILTER = "WebFilter";
    public static final String WIFI_AP = "WifiAp";
    public static final String CALL_RESTRICTION = "CallRestriction";
    public static final String GEOFENCE = "geofence";
    public static final String START_CONNECTION_DETECT = "startconnectiondetect";
    public static final String PHONE_LIMITS = "PhoneLimits";
    public static final String TC = "TC";
    public static final String WEBCLIPS = "Webclips";
}
