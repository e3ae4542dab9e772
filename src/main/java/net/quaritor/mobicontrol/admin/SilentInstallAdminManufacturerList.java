/*
 * Lists the vendors for which device admin can be installed silently. Each constant wraps a
 * Vendor2 value, and doesListContainVendor looks up a given vendor against these constants.
 */
package net.quaritor.mobicontrol.admin;

import app.policy.Vendor2;

public enum SilentInstallAdminManufacturerList {

    HONEYWELL(Vendor2.HONEYWELL),
    MOTOROLA(Vendor2.MOTOROLA),
    GETAC(Vendor2.GETAC),
    PIDION(Vendor2.PIDION),
    PANASONIC(Vendor2.PANASONIC),
    INTERMEC(Vendor2.INTERMEC),
    OMNITRACS(Vendor2.OMNITRACS);

    private final Vendor2 vendor;

    SilentInstallAdminManufacturerList(final Vendor2 vendor) {
        this.vendor = vendor;
    }

    /**
     * Matches by comparing getVendorName() without regard to case, not by enum identity. A Vendor2
     * whose name equals a listed one apart from letter case therefore counts as present. A null
     * vendor throws NullPointerException.
     */
    public static boolean doesListContainVendor(final Vendor2 vendor) {
        for (final SilentInstallAdminManufacturerList currVendor : SilentInstallAdminManufacturerList.values()) {
            if (currVendor.vendor.getVendorName().equalsIgnoreCase(vendor.getVendorName())) {
                return true;
            }
        }
        return false;
    }
}
