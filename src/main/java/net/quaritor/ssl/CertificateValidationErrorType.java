package net.quaritor.ssl;

import strings.StringKey;

/**
 * <p>
 * Certificate Errors that can be shown to the user.
 * <p/>
 *
 */
public enum CertificateValidationErrorType
{
    /**
     * Fallback for any failure that is not a validity-date problem. Each constant carries the
     * string key returned by getSystemString.
     */
    GENERAL_CERT_ERROR(StringKey.SSL_CANT_VERIFY_IDENTITY),

    CERT_TIME_IS_NOT_VALID(StringKey.SSL_CERT_VALID_FROM_DATE_IN_FUTURE),

    CERT_EXPIRED(StringKey.SSL_CERT_EXPIRED);

    private final StringKey systemString;

    CertificateValidationErrorType(StringKey systemString)
    {
        this.systemString = systemString;
    }

    StringKey getSystemString()
    {
        return systemString;
    }
}
