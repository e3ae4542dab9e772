package certificate;

import com.google.inject.Inject;

import app.storage2.FileStoreApi;
import app.storage2.PathProvider;

/**
 * Builds certificate payloads, always passing the injected path provider and file store first.
 */
public class CertificateRequestFactory {
    private final PathProvider context;
    private final FileStoreApi resolver;

    @Inject
    public CertificateRequestFactory(PathProvider context, FileStoreApi resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    /**
     * The key comes from the normalized issuer DN and serial number, so pending entries with equal
     * issuer and serial get the same key.
     */
    public CertificatePayload createRequestFromPayload(PendingCertStore.PendingCert pending) {
        return new CertificatePayload(context, resolver,
                CertificateUtils.makeKey(CertificateUtils.normalizeSubject(pending.getIssuerDn()), pending.getSerialNumber()),
                pending.getCertificate(),
                pending.getCertificateType(),
                pending.getDescription(),
                pending.getMode(),
                pending.getAlias());
    }

    public CertificatePayload createRequest(
            String certificatePath,
            byte[] certificateBytes,
            CertificateType certType,
            String password,
            String alias) {
        return new CertificatePayload(context, resolver, certificatePath,
                certificateBytes, certType, password, alias);
    }

    /**
     * Strings go through unchanged; the payload constructor decides what each position means.
     */
    public CertificatePayload createRequestFromStrings(String... strings) {
        return new CertificatePayload(context, resolver, strings);
    }
}
