/*
 * handleSslError delegates to shouldAccept. shouldAccept logs the error, checks its error list
 * against the static ignorable set through the COMPANION helper, and only then asks the
 * SignatureVerifier about the certificate and URL. The boolean becomes SUCCESS or CANCELED.
 */
package ssl.errors;

import app.crypto.SignatureVerifier;

import certcheck.CancelResult;
import certcheck.CertificateErrors;
import certcheck.SslErrorType;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * Handles SSL errors.
 */
public final class SslErrorHandler2 {

    /**
     * Checks whether every error of a set is one of the ignorable SSL errors.
     */
    public static final class IgnorableSslErrors {
        private IgnorableSslErrors() {
        }

        public static boolean isIgnorable(SslErrorHandler2.IgnorableSslErrors $this, CertificateErrors certificateErrors) {
            return $this.allIgnorable(certificateErrors);
        }

        private boolean allIgnorable(CertificateErrors errors) {
            // Subtracting the ignorable set leaves only the other error types, so the result is
            // true when nothing remains. An empty list also passes here, which is why shouldAccept
            // checks for emptiness first.
            return CollectionsKt.minus(errors.getErrors(), getIgnorableSslErrors()).isEmpty();
        }
    }

    public static final SslErrorHandler2.IgnorableSslErrors COMPANION = new SslErrorHandler2.IgnorableSslErrors();

    private static final Logger logger = LoggerFactory.getLogger(SslErrorHandler2.class);

    /**
     * Only these two types can be accepted; any other error type in the list forces a cancel.
     */
    private static final Set<SslErrorType> ignorableSslErrors = SetsKt.setOf(new SslErrorType[]{
            SslErrorType.SSL_IDMISMATCH,
            SslErrorType.SSL_UNTRUSTED});

    private final SignatureVerifier repository;

    @Inject
    public SslErrorHandler2(SignatureVerifier repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    private boolean shouldAccept(CertificateErrors certificateErrors) {
        logger.debug("Received SSL error: {}", certificateErrors);
        // An empty list returns false without consulting the verifier. A list holding only
        // SSL_UNTRUSTED reaches the verifier, while one that also holds any other type does not.
        if (!certificateErrors.getErrors().isEmpty() && SslErrorHandler2.IgnorableSslErrors.isIgnorable(SslErrorHandler2.COMPANION, certificateErrors)) {
            return repository.verifySignature(certificateErrors.getCertificate(), certificateErrors.getUrl());
        } else {
            return false;
        }
    }

    public static Set getIgnorableSslErrors() {
        return ignorableSslErrors;
    }


    /**
     * Accepts an SSL error only if all its errors are ignorable and the repository confirms it.
     */
    public final CancelResult handleSslError(CertificateErrors sslError) {
        Intrinsics.checkNotNullParameter(sslError, "sslError");
        return shouldAccept(sslError)
                ? CancelResult.SUCCESS
                : CancelResult.CANCELED;
    }
}
