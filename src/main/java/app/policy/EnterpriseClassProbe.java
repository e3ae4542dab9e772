/*
 * Helpers for Samsung enterprise support: one checks by reflection whether the enterprise device
 * manager class can be loaded, the other scans a set for SAMSUNG_MDM4 support.
 */
package app.policy;

import java.util.Set;

public final class EnterpriseClassProbe {
    private static final String CLASS_NAME = "android.app.enterprise.EnterpriseDeviceManager";

    private EnterpriseClassProbe() {
        throw new IllegalStateException("Should not instantiate this class");
    }

    static boolean isEnterpriseClassPresent() {
        try {
            // Only a missing class counts as absent; loading it is the whole test.
            Class.forName(CLASS_NAME);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * True as soon as any element lists SAMSUNG_MDM4 among its supported MDMs; an empty set gives
     * false.
     */
    public static boolean containsSamsungMdm4(Set<DeviceModel2> set) {
        for (DeviceModel2 next : set) {
            if (next.listSupportedMdms().contains(DeviceModel2.SAMSUNG_MDM4)) {
                return true;
            }
        }
        return false;
    }
}
