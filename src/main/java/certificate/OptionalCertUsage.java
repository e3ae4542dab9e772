/*
 * Certificate usage used as a filter: an absent usage matches every usage, and a present one
 * matches only itself.
 */
package certificate;

import com.google.common.base.Optional;

public final class OptionalCertUsage {
    private final Optional<CertificateUsage> usage;

    private OptionalCertUsage() {
        usage = Optional.absent();
    }

    private OptionalCertUsage(CertificateUsage usage) {
        // Optional.of rejects null, so of(null) throws NullPointerException.
        this.usage = Optional.of(usage);
    }

    public static OptionalCertUsage empty() {
        return new OptionalCertUsage();
    }

    public static OptionalCertUsage of(CertificateUsage usage) {
        return new OptionalCertUsage(usage);
    }

    /**
     * Present values are compared with ==, so of(USAGE_EMAIL) matches USAGE_EMAIL but not
     * USAGE_VPN_AND_APPS. empty() matches anything, null included.
     */
    public boolean matchesUsage(CertificateUsage usage) {
        if (this.usage.isPresent()) {
            return this.usage.get() == usage;
        }
        return true;
    }
}
