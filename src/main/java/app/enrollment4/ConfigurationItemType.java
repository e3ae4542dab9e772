/*
 * Enumerates configuration steps, each with a numeric code used for lookup, a priority, the
 * vendors for which the step needs device admin, and long-running and grouping flags. The shorter
 * constructors chain to the five-argument one, defaulting to no device-admin vendors, not
 * long-running, and grouping on. Only RESOURCE_DOWNLOAD turns grouping off. from scans values in
 * order and falls back to UNKNOWN.
 */
package app.enrollment4;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.policy.Vendor2;

import static app.policy.Vendor2.GENERIC;
import static app.policy.Vendor2.LG;
import static app.policy.Vendor2.MOTOROLA;
import static app.policy.Vendor2.SAMSUNG;
import static com.google.common.collect.ImmutableSet.of;
import static java.util.Collections.emptySet;

public enum ConfigurationItemType {
    UNKNOWN(-1, -1),
    DEVICE_ADMIN(9_000, 0),
    WIFI802D_MOTOROLA(30, 20),
    WIFI_ON_OFF(14, 21),
    WIFI(26, 22, of(SAMSUNG, LG)),
    APN(28, 30, of(SAMSUNG)),
    NETWORK_CONNECTION(9_001, 40),
    TIME_ZONE(31, 70, of(SAMSUNG, LG, MOTOROLA)),
    TIME_SYNCHRONIZATION(32, 71, of(SAMSUNG, LG, MOTOROLA)),
    STATIC_TIME(33, 1, of(SAMSUNG, LG, MOTOROLA)),
    RESOURCE_DOWNLOAD(29, 80, true, false),
    ENROLLMENT_RESOURCE_DOWNLOAD(34, 81, true),
    /**
     * Every vendor except GENERIC needs device admin for this step; the set is built from
     * Vendor2.values() when the enum loads, so vendors added later are included without editing
     * this line.
     */
    RESOURCE_INSTALL_APK(9_002, 82, ofWithout(Vendor2.values(), GENERIC)),
    AGENT_ENROLLMENT(27, 90),
    AGENT_START(9_005, 93);

    private final int code;
    private final int priority;
    private final Set<Vendor2> requiringDeviceAdmin;
    private final boolean longRunning;
    private final boolean grouping;

    ConfigurationItemType(int code, int priority) {
        this(code, priority, emptySet());
    }

    ConfigurationItemType(int code, int priority, Set<Vendor2> requiringDeviceAdmin) {
        this(code, priority, requiringDeviceAdmin, false, true);
    }

    ConfigurationItemType(int code, int priority, boolean longRunning) {
        this(code, priority, emptySet(), longRunning, true);
    }

    ConfigurationItemType(int code, int priority, boolean longRunning, boolean grouping) {
        this(code, priority, emptySet(), longRunning, grouping);
    }

    ConfigurationItemType(int code, int priority, Set<Vendor2> requiringDeviceAdmin, boolean longRunning, boolean grouping) {
        this.code = code;
        this.priority = priority;
        this.requiringDeviceAdmin = requiringDeviceAdmin;
        this.longRunning = longRunning;
        this.grouping = grouping;
    }

    public static ConfigurationItemType from(int code) {
        for (ConfigurationItemType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // A code with no entry, for example 12, yields UNKNOWN; -1 also yields UNKNOWN, because
        // that is UNKNOWN's own code.
        return UNKNOWN;
    }

    private static Set<Vendor2> ofWithout(Vendor2[] vendors, Vendor2... without) {
        final List<Vendor2> vendorList = Lists.newArrayList(vendors);
        // removeAll drops every occurrence of each excluded vendor, and copyOf then makes the
        // result immutable.
        vendorList.removeAll(Arrays.asList(without));
        return ImmutableSet.copyOf(vendorList);
    }

    public int getCode() {
        return code;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDeviceAdminNeeded(Vendor2 vendor) {
        // Empty for most types, so the result is false for any vendor; for WIFI, SAMSUNG gives
        // true and MOTOROLA gives false.
        return requiringDeviceAdmin.contains(vendor);
    }

    public boolean isGrouping() {
        return grouping;
    }

    public boolean isLongRunning() {
        return longRunning;
    }
}
