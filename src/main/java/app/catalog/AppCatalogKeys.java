/*
 * Package-private string constants that name the keys of a catalog payload, kept in one place so
 * code in app.catalog shares one spelling. The class holds no logic and cannot be instantiated.
 */
package app.catalog;

final class AppCatalogKeys {
    /**
     * Each value is an exact key string. Gson's JsonObject.get, as used in this package, matches
     * keys case-sensitively, so changing a letter changes which entry is read.
     */
    static final String TYPE = "Type";
    static final String SCREENSHOT_URLS = "ScreenshotURLs";
    static final String APPS = "Apps";
    static final String DESCRIPTION = "Description";
    static final String APP_ID = "AppID";
    static final String ICON_URL = "IconURL";
    static final String VENDOR = "Vendor";
    static final String MANDATORY = "Mandatory";
    static final String PRICE = "Price";
    static final String INSTALL_URL = "InstallURL";
    static final String XT_HUB_CONFIG_URL = "XtHubConfigURL";
    static final String VERSION = "Version";
    static final String NAME = "Name";
    /**
     * Distinct from CONFIGURATION_URI below, since the two keys differ only by the Template
     * suffix. A lookup with the wrong constant finds a different entry or none.
     */
    static final String CONFIGURATION_URI_TEMPLATE = "ConfigurationUriTemplate";
    static final String CONFIGURATION_URI = "ConfigurationUri";
    static final String DISABLED_APPS = "DisabledApps";
    static final String FORCE_APPLY = "ForceApply";
    static final String LAUNCH_ON_INSTALL = "LaunchOnInstall";
    static final String PERMISSIONS = "Permissions";
    static final String DELEGATED_SCOPES = "DelegatedScopes";
    static final String SCHEDULE = "Schedule";
    static final String TIME_WINDOWS = "TimeWindows";
    static final String FROM = "From";
    static final String TO = "To";
    static final String DAY_OF_WEEK = "DayOfWeek";
    static final String NETWORK_RESTRICTION = "NetworkRestriction";
    /**
     * A full key of its own, distinct from NETWORK_RESTRICTION above.
     */
    static final String NETWORK_RESTRICTION_TYPE = "NetworkRestrictionType";
    static final String SSID_PATTERN_RULES = "SsidPatternRules";
    static final String OPERATOR = "Operator";
    static final String SSID_PATTERN = "SsidPattern";
    static final String PERMISSION_STATE = "PermissionState";
    static final String PERMISSION_ID = "PermissionId";
    static final String APP_PRIORITY = "AppPriority";
    static final String POLICY_TIMESTAMP = "PolicyTimestamp";
    static final String ENFORCE_APP_VERSION = "EnforceAppVersion";
    static final String SCRIPT_TYPE = "ScriptType";
    static final String SCRIPT_TEXT = "ScriptText";
    static final String REFERENCE_ID = "ReferenceId";
    static final String APP_SOURCE = "AppSource";
    static final String TENANT_ID= "TenantId";
    static final String INSTANCE_ID = "InstanceId";
    static final String APP_TYPE_ID = "AppTypeId";
    static final String VERSION_ID = "VersionId";
    static final String REQUIRED_MINIMUM_SNAP_AGENT_VERSION = "RequiredMinimumSnapAgentVersion";

    /**
     * The private constructor blocks instances, so the constants are only read statically.
     */
    private AppCatalogKeys() {
    }
}
