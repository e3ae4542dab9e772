package net.quaritor.ssl;

import com.google.common.base.Optional;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Certificate verifier that checks primarily for expiry. Handles null safe behavior.
 * </p>
 *
 */
public class CertVerifier
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CertVerifier.class);

    /**
     * Checks against the current time. Returns true only for CertificateExpiredException. A
     * not-yet-valid certificate is also a CertificateException, so it gives false here and is
     * logged as an error.
     */
    private static boolean isCertificateExpired(X509Certificate cert)
    {
        boolean result = true;
        try
        {
            cert.checkValidity();
            result = false;
        }
        catch (CertificateExpiredException e)
        {
            // result is already true . dont't have to do anything.
        }
        catch (CertificateException e)
        {
            result = false;
            LOGGER.error("", e);
        }
        return result;
    }

    /**
     * Mirror of isCertificateExpired: true only for CertificateNotYetValidException. An expired
     * certificate gives false and is logged.
     */
    private static boolean isCertificateTimeInvalid(X509Certificate cert)
    {
        boolean result = true;
        try
        {
            cert.checkValidity();
            result = false;
        }
        catch (CertificateNotYetValidException e)
        {
            // result is already true . dont't have to do anything.
        }
        catch (CertificateException e)
        {
            result = false;
            LOGGER.error("", e);
        }

        return result;
    }

    /**
     * Returns the cause of the X509certificate Exception.
     * @param chain certificate chain.
     * @return the validation error type of the chain.
     */
    Optional<CertificateValidationErrorType> getCertificateValidationErrorType(X509Certificate[] chain)
    {
        // Not-yet-valid is tested before expired. The result is never absent. A null or empty
        // chain, or a certificate within its validity dates, falls through to GENERAL_CERT_ERROR.
        if (isCertificateChainTimeInvalid(chain))
        {
            return Optional.of(CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID);
        }

        if (isCertificateChainExpired(chain))
        {
            return Optional.of(CertificateValidationErrorType.CERT_EXPIRED);
        }

        return Optional.of(CertificateValidationErrorType.GENERAL_CERT_ERROR);
    }

    /**
     * Null and zero-length chains both count as empty, so the chain checks return false instead of
     * throwing.
     */
    private static boolean isNotEmpty(X509Certificate[] chain)
    {
        // A null-safe check.
        if (chain == null)
        {
            return false;
        }

        return (chain.length > 0);
    }

    /**
     * Validate a certificate chain to determine whether the primary certificate (identity) is expired.
     *
     * @param chain certificate chain.
     *
     * @return true iff the first certificate in the certificate chain
     * is a valid certificate, and the certificate is expired.
     */
    public boolean isCertificateChainExpired(X509Certificate[] chain)
    {
        final boolean isNotEmpty = isNotEmpty(chain);
        if (isNotEmpty)
        {
            // Only the first certificate is examined; the rest of the chain is ignored.
            return isCertificateExpired(chain[0]);
        }
        return false;
    }

    /**
     * Validate a certificate chain to determine whether the primary
     * certificate (identity) has a valid time.
     *
     * @param chain certificate chain.
     *
     * @return true iff the first certificate in the certificate chain
     * is a valid certificate, but the certificate's start date is invalid
     */
    public boolean isCertificateChainTimeInvalid(X509Certificate[] chain)
    {
        final boolean isNotEmpty = isNotEmpty(chain);
        if (isNotEmpty)
        {
            return isCertificateTimeInvalid(chain[0]);
        }
        return false;
    }
}
