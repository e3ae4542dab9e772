/*
 * Static helpers that make new configurations from an existing one. Each copies the vendor,
 * version, flags, model and detection key unchanged and replaces one or more MDM sets.
 */
package app.policy;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

public final class ConfigurationUtils {
    private ConfigurationUtils() {
        throw new IllegalStateException("Should not instantiate this class");
    }

    /**
     * Copies are taken with EnumSet, so the source is not changed. Example: active {A,B},
     * compatible {A,B,C}, removed {B,C} gives active {A}, compatible {A}, dormant {B}. The old
     * dormant set is dropped entirely.
     */
    static ApiConfiguration withoutMdms(ApiConfiguration apiConfiguration, Set<DeviceModel2> set) {
        Set<DeviceModel2> activeMdms = apiConfiguration.getActiveMdms();
        EnumSet<DeviceModel2> enumSet = Sets.newEnumSet(activeMdms, DeviceModel2.class);
        EnumSet<DeviceModel2> enumSet2 = Sets.newEnumSet(apiConfiguration.getCompatibleMdms(), DeviceModel2.class);
        EnumSet<DeviceModel2> enumSet3 = Sets.newEnumSet(set, DeviceModel2.class);
        enumSet.removeAll(set);
        enumSet2.removeAll(set);
        // The new dormant set is exactly the removed kinds that had been active.
        enumSet3.retainAll(activeMdms);
        return new ApiConfiguration(apiConfiguration.getVendor(), apiConfiguration.getPlatformVersion(), apiConfiguration.isSigned(), apiConfiguration.hasRcSignature(), apiConfiguration.isSamsungLegacy(), apiConfiguration.getModel(), enumSet, enumSet2, enumSet3, apiConfiguration.getDetectionInfo());
    }

    public static ApiConfiguration withSingleMdm(ApiConfiguration apiConfiguration, DeviceModel2 mdm) {
        // EnumSet.of gives a mutable single-entry active set, so addMdms still works on the
        // result. The compatible and dormant sets are the source's read-only views.
        return new ApiConfiguration(apiConfiguration.getVendor(), apiConfiguration.getPlatformVersion(), apiConfiguration.isSigned(), apiConfiguration.hasRcSignature(), apiConfiguration.isSamsungLegacy(), apiConfiguration.getModel(), EnumSet.of(mdm), apiConfiguration.getCompatibleMdms(), apiConfiguration.getDormantMdms(), apiConfiguration.getDetectionInfo());
    }

    static ApiConfiguration withActiveMdms(ApiConfiguration apiConfiguration, Set<DeviceModel2> set) {
        // The given set becomes the active set by reference, so addMdms on the result also changes
        // the caller's set.
        return new ApiConfiguration(apiConfiguration.getVendor(), apiConfiguration.getPlatformVersion(), apiConfiguration.isSigned(), apiConfiguration.hasRcSignature(), apiConfiguration.isSamsungLegacy(), apiConfiguration.getModel(), set, apiConfiguration.getCompatibleMdms(), apiConfiguration.getDormantMdms(), apiConfiguration.getDetectionInfo());
    }
}
