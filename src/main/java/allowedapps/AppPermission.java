/*
 * Names each app permission with a text label and a long bit code, so masks are built by ORing
 * codes. NONE is 0 and ALLOWED_ALL is -1, with every bit set. Labels map back to constants through
 * fromLabel, which delegates to the static Companion lookup.
 */
package allowedapps;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Defines the available permissions for specified applications.
 */
public enum AppPermission {
    NONE("None", 0L),
    EXECUTE_SCRIPT("ExecuteScript", 1L << 0),
    SANDBOX_FILE("SandboxFile", 1L << 1),
    SEND_LOG_MESSAGE("SendLogMessage", 1L << 2),
    CLEAR_DATA("ClearData", 1L << 3),
    FILE_CONTENT("FileContent", 1L << 4),
    DATA_COLLECTOR("DataCollector", 1L << 5),
    SETTINGS_CONFIG("SettingsConfig", 1L << 6),
    COMM_MUX("CommMux", 1L << 7),
    COMM_API("CommApi", 1L << 8),
    CLIENT_CERTIFICATE("ClientCertificate", 1L << 9),
    SOTI_VPN("SotiVpn", 1L << 10),
    RESET_PASSCODE("ResetPasscode", 1L << 11),
    FEATURE_REPORT("FeatureReport", 1L << 12),
    SNAP_LOCKDOWN("SnapLockdown", 1L << 13),
    WRITE_CUSTOM_DATA("WriteCustomData", 1L << 14),
    /**
     * Bits 15 to 31 are unassigned; the info permissions start at bit 32, so codes exceed the int
     * range and masks must stay long.
     */
    DEVICE_INFO("DeviceInfo", 1L << 32),
    HARDWARE_INFO("HardwareInfo", 1L << 33),
    NETWORK_INFO("NetworkInfo", 1L << 34),
    PACKAGE_INFO("PackageInfo", 1L << 35),
    USAGE_INFO("UsageInfo", 1L << 36),
    CUSTOM_ATTRIBUTE_INFO("CustomAttributeInfo", 1L << 37),
    /**
     * With all 64 bits set, this code passes every subset test against a mask.
     */
    ALLOWED_ALL("AllowedAll", -1L);

    private final String label;
    private final long code;

    AppPermission(String label, long code) {
        this.label = label;
        this.code = code;
    }

    /**
    * Convenience enum lookup class.
    */
    public static final class LabelLookup {
        private LabelLookup() {
        }

        public LabelLookup(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Trims only the argument, compares ignoring case, and returns the first match in
         * declaration order. For example, " deviceinfo " gives DEVICE_INFO, while an unknown label
         * gives NONE. A null label throws on trim.
         */
        public AppPermission findByLabel(String label) {
            AppPermission permission = null;

            for (AppPermission it : getEntries()) {
                if (it.getLabel().equalsIgnoreCase(label.trim())) {
                    permission = it;
                    break;
                }
            }
            return permission == null ? NONE : permission;
        }
    }

    public long getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public static final AppPermission fromLabel(String label) {
        return Companion.findByLabel(label);
    }

    public static kotlin.enums.EnumEntries<AppPermission> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built from values() during class initialisation, before Companion, so lookups through
     * Companion see a filled list.
     */
    private static final kotlin.enums.EnumEntries<AppPermission> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(AppPermission.values());

    public static final LabelLookup Companion = new LabelLookup(null);
}
