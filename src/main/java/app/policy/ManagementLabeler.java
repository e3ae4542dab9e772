/*
 * Turns the management modes active in one ApiConfiguration into a short label. It tests the modes
 * in a fixed priority order and returns the label of the first one found, or "AP" when none is
 * found.
 */
package app.policy;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE;
import static app.policy.DeviceModel2.INCOMPATIBLE;

/**
 * {@code ManagementLabeler} maps the active android management mode to a short label.
 */
public class ManagementLabeler {
    private static final String UNKNOWN_LABEL = "N/A";
    private static final String DEVICE_OWNER_LABEL = "DO";
    private static final String PROFILE_OWNER_LABEL = "PO";
    private static final String COPE_PROFILE_OWNER_LABEL = "CP-PO";
    private static final String COPE_DEVICE_OWNER_LABEL = "CP-DO";
    private static final String OOMP_LABEL = "OOMP";
    private static final String PPD_LABEL = "PPD";
    private static final String AP_LABEL = "AP";
    private static final String COMPANION_PROFILE_LABEL = "CA";
    private static final String COPE_COMPANION_PROFILE_LABEL = "CP-CA";
    private final ApiConfiguration deviceState;

    public ManagementLabeler(ApiConfiguration deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * @return unknown default management label to serve as a placeholder.
     */
    public static String getUnknownLabel() {
        return UNKNOWN_LABEL;
    }

    /**
     * @return AFW device management label that corresponds to the given {@code ApiConfiguration}.
     */
    public String getLabel() {
        // Order matters when several modes are active: the earliest check wins, so
        // AFW_MANAGED_DEVICE plus AFW_MANAGED_PROFILE gives "DO".
        if (deviceState.containsAnyActive(AFW_MANAGED_DEVICE)) {
            return DEVICE_OWNER_LABEL;
        }
        if (deviceState.containsAnyActive(DeviceModel2.AFW_MANAGED_PROFILE)) {
            return PROFILE_OWNER_LABEL;
        }
        if (deviceState.containsAnyActive(AFW_COPE_MANAGED_DEVICE)){
            return COPE_DEVICE_OWNER_LABEL;
        }
        if (deviceState.containsAnyActive(AFW_COPE_MANAGED_PROFILE)){
            return COPE_PROFILE_OWNER_LABEL;
        }
        if (deviceState.containsAnyActive(AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)) {
            return OOMP_LABEL;
        }
        if (deviceState.containsAnyActive(AFW_PROVISIONING_PENDING_DEVICE)) {
            return PPD_LABEL;
        }
        // NONE or INCOMPATIBLE gives "N/A" before the companion checks run, so a configuration
        // with both NONE and COMPANION_MANAGED_PROFILE active is labeled "N/A", not "CA".
        if (deviceState.containsAnyActive(DeviceModel2.NONE, INCOMPATIBLE)) {
            return UNKNOWN_LABEL;
        }
        if (deviceState.containsAnyActive(DeviceModel2.COMPANION_MANAGED_PROFILE)) {
            return COMPANION_PROFILE_LABEL;
        }
        if (deviceState.containsAnyActive(DeviceModel2.COMPANION_COPE_MANAGED_PROFILE)) {
            return COPE_COMPANION_PROFILE_LABEL;
        }
        // Reached only when none of the ten modes tested above is active.
        return AP_LABEL;
    }
}
