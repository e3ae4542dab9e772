/*
 * Builds certificate info for a Wi-Fi profile by looking up stored certificate metadata for an
 * alias and pairing the sn argument with that metadata's expiry date.
 */
package wifi;

import certificate.CertificateInfo2;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;

import com.google.inject.Inject;

public final class CertificateMetadataFactory {
    private final CertificateRepository2 certificateMetadataStorage;

    @Inject
    public CertificateMetadataFactory(
            final CertificateRepository2 persistentCertificateMetadataStorage) {
        this.certificateMetadataStorage = persistentCertificateMetadataStorage;
    }

    public final CertificateInfo2 createMetadata(final String alias,
        final String sn) {
        final CertificateMetadata metadata = certificateMetadataStorage.getCertificateByAliasAndType(alias, sn);
        // When nothing is stored for the pair, the expiry is null. The sn argument serves both as
        // the second lookup key and as the value kept in the result.
        return new CertificateInfo2(sn, metadata != null ? metadata.getNotAfter() : null);
    }
}
