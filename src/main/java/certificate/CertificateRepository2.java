package certificate;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Certificate repository.
 */
public interface CertificateRepository2 {

    /**
     * Get all the certificates.
     * @return list of certificates.
     */
    List<CertificateMetadata> getCertificates();

    /**
     * Get a certificate by its alias.
     * @param alias alias of the certificate.
     * @return certificate if it was found, otherwise null.
     */
    CertificateMetadata getCertificateByAlias(String alias);

    /**
     *
     * @param alias name of the certificate.
     * @param certificateType certificate type.
     * @return certificate if it was found, otherwise null.
     */
    CertificateMetadata getCertificateByAliasAndType(String alias, String certificateType);

    /**
     * Update a certificate item.
     * @param item certificate item to be updated.
     */
    void update(CertificateMetadata item);

    /**
     * Delete a certificate item.
     * @param item certificate item to be deleted.
     */
    void delete(CertificateMetadata item);

    /**
     * Delete all certificates.
     */
    void clear();

    /**
     * Unlike the lookups above, absence is expressed through a Guava Optional rather than null, so
     * callers test presence on the result.
     */
    Optional<String> findCertificatePath(String alias, String password);
}
