package app.policy;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

/**
 * Groups of vendors that are treated as compatible with each other. This list lets
 * detect if device vendor is compatible.
 */
enum VendorFamily {
    ZEBRA_MOTOROLA(ImmutableSet.of(Vendor2.ZEBRA, Vendor2.MOTOROLA));

    private final Set<Vendor2> vendors;

    VendorFamily(Set<Vendor2> vendors) {
        this.vendors = vendors;
    }

    /**
     * Matches the name in upper case, and returns the first family that contains the vendor. The
     * result is absent when Vendor2.forName finds nothing or no family lists the vendor. A null
     * name throws.
     */
    public static Optional<VendorFamily> getCompatibleVendors(String vendor) {
        final Optional<Vendor2> know = Vendor2.forName(vendor.toUpperCase());
        if (know.isPresent()) {
            for (VendorFamily family : values()) {
                if (family.getVendors()
                        .contains(know.get())) {
                    return Optional.of(family);
                }
            }
        }
        return Optional.absent();
    }

    public Set<Vendor2> getVendors() {
        return Collections.unmodifiableSet(vendors);
    }
}
