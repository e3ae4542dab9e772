package app.policy;

import java.util.EnumSet;
import java.util.Set;

/**
 * Copies of a detected configuration with its active MDMs changed; everything else is kept.
 */
public final class ApiConfigurations {
    private ApiConfigurations() {
    }

    /**
     * The configuration with the given MDMs as its active ones.
     */
    public static ApiConfiguration withActiveMdms(ApiConfiguration configuration, Set<DeviceModel2> activeMdms) {
        return copy(configuration, copyOf(activeMdms), configuration.getDormantMdms());
    }

    /**
     * The configuration without the given MDMs among its active ones; they count as dormant.
     */
    public static ApiConfiguration withoutMdms(ApiConfiguration configuration, Set<DeviceModel2> mdms) {
        Set<DeviceModel2> active = copyOf(configuration.getActiveMdms());
        active.removeAll(mdms);
        Set<DeviceModel2> dormant = copyOf(configuration.getDormantMdms());
        dormant.addAll(mdms);
        return copy(configuration, active, dormant);
    }

    private static Set<DeviceModel2> copyOf(Set<DeviceModel2> mdms) {
        return mdms.isEmpty() ? EnumSet.noneOf(DeviceModel2.class) : EnumSet.copyOf(mdms);
    }

    private static ApiConfiguration copy(ApiConfiguration configuration, Set<DeviceModel2> active, Set<DeviceModel2> dormant) {
        return new ApiConfiguration(configuration.getVendor(), configuration.getPlatformVersion(), configuration.isSigned(),
                configuration.hasRcSignature(), configuration.isSamsungLegacy(), configuration.getModel(), active,
                configuration.getCompatibleMdms(), dormant, configuration.getDetectionInfo());
    }
}
