/*
 * CertificateSource backed by CertificateRepository2. Kotlin runtime checks make the constructor
 * reject a null storage and make getCertificates2 reject a null list instead of returning it.
 */
package certificate;

import com.google.inject.Inject;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CertificateRepository implements CertificateSource {
    private final CertificateRepository2 certificateMetadataStorage;

    @Inject
    public CertificateRepository(CertificateRepository2 certificateMetadataStorage) {
        Intrinsics.checkNotNullParameter(certificateMetadataStorage, "certificateMetadataStorage");
        this.certificateMetadataStorage = certificateMetadataStorage;
    }

    public final CertificateRepository2 getMetadataStorage() {
        return this.certificateMetadataStorage;
    }

    @Override
    public List<CertificateMetadata> getCertificates2() {
        List<CertificateMetadata> certificates = this.certificateMetadataStorage.getCertificates();
        Intrinsics.checkNotNullExpressionValue(certificates, "getCertificates(...)");
        return certificates;
    }
}
