/*
 * Translates the error codes set on an Android SslError into SslErrorType values, adding them to a
 * CertificateErrors object that the caller supplies and that is changed and returned. Each of the
 * six entries in SSL_ERROR_MAP is tested with hasError, so several types can be added for one
 * error.
 */
package app.ssl;

import android.net.http.SslError;

import certcheck.CertificateErrors;
import certcheck.SslErrorType;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

/**
 * Android SslError to {@link SslErrorType} Error type mapper
 */
public final class SslErrorMapper {

    public CertificateErrors mapSslError(final SslError androidSslError,
                                         final CertificateErrors sotiSslError) {
        for (Map.Entry<Integer, SslErrorType> entry : SSL_ERROR_MAP.entrySet()) {
            int androidSslErrorType = (entry.getKey());
            SslErrorType errorType = entry.getValue();
            if (androidSslError.hasError(androidSslErrorType)) {
                sotiSslError.addError(errorType);
            }
        }
        // Checks the whole error set of the passed object, so SSL_UNKNOWN is added only when it
        // held no errors beforehand and none matched.
        if (sotiSslError.getErrors().isEmpty()) {
            sotiSslError.addError(SslErrorType.SSL_UNKNOWN);
        }
        return sotiSslError;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        Companion companion = new Companion();
        COMPANION = companion;
        // Kotlin's mapOf keeps insertion order, so matching types are added in the order listed
        // here.
        SSL_ERROR_MAP = MapsKt.mapOf(TuplesKt.to(SslError.SSL_NOTYETVALID, SslErrorType.SSL_NOTYETVALID), TuplesKt.to(SslError.SSL_EXPIRED, SslErrorType.SSL_EXPIRED), TuplesKt.to(SslError.SSL_IDMISMATCH, SslErrorType.SSL_IDMISMATCH), TuplesKt.to(SslError.SSL_UNTRUSTED, SslErrorType.SSL_UNTRUSTED), TuplesKt.to(SslError.SSL_DATE_INVALID, SslErrorType.SSL_DATE_INVALID), TuplesKt.to(SslError.SSL_INVALID, SslErrorType.SSL_INVALID));
    }

    public static final Companion COMPANION;
    public static final Map<Integer, SslErrorType> SSL_ERROR_MAP;
}
