/*
 * Names where a certificate may be used, each with an integer code, and converts a code back to
 * its usage.
 */
package certificate;

import com.google.common.base.Optional;

public enum CertificateUsage {
    USAGE_VPN_AND_APPS(0),
    USAGE_WIFI(1),
    USAGE_EMAIL(2);

    /**
     * Linear scan over all constants; for example, 1 gives USAGE_WIFI and 3 gives an absent
     * Optional instead of null or an exception.
     */
    public static Optional<CertificateUsage> fromInteger(int x) {
        for (CertificateUsage usage : values()) {
            if (usage.getValue() == x) {
                return Optional.of(usage);
            }
        }

        return Optional.absent();
    }

    private final int value;

    CertificateUsage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
