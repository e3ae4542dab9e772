/*
 * Maps a failure from a network call to one of the app's error types. A 404, a failed request or
 * an SSL handshake failure without a certificate cause becomes a ConfigurationException. Other
 * HTTP errors are unwrapped one level: an SHA-1 signature handshake failure becomes a
 * CommunicationException, and anything else becomes a WrappedException around a NetworkException.
 * Errors of any other type are wrapped as they are.
 */
package app.errors2;

import app.download.HttpException;
import app.download.HttpStatusException;
import app.download.RequestException;
import app.errors.CommunicationException;
import app.errors.ConfigurationException;
import app.errors.WrappedException;

import app.http.HttpClientException;

import app.network.NetworkException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import net.quaritor.ssl.SslSha1SignatureCertificateException;

public final class ErrorMapper {
  public static final ErrorMapper.Companion Companion = new ErrorMapper.Companion(null);

  public Throwable mapError(Throwable throwable) {
    Intrinsics.checkNotNullParameter(throwable, "throwable");
    // This test runs before any type check, so an HTTP error it matches becomes a
    // ConfigurationException and never reaches the SHA-1 check.
    if (Companion.isSslHandshakeOrNotFound(throwable)) {
      throwable = new ConfigurationException();
    } else if (!(throwable instanceof HttpException) && !(throwable instanceof HttpClientException)) {
      throwable = new WrappedException(throwable);
    } else {
      Throwable cause = Companion.unwrapCause(throwable);
      if (Companion.isSha1SignatureError(cause)) {
        throwable = new CommunicationException();
      } else {
        throwable = new WrappedException(new NetworkException(cause));
      }
    }

    return throwable;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }

    // A 404 response, a failed request, or a TLS handshake failure that is not caused by a certificate problem
    private final boolean isSslHandshakeOrNotFound(Throwable throwable) {
      boolean result;
      if (throwable instanceof HttpStatusException) {
         if (((HttpStatusException)throwable).getHttpStatusCode() == 404) {
            result = true;
         } else {
            result = false;
         }
      } else {
         if (throwable instanceof RequestException) {
            return true;
         }

         // The handshake search starts at the throwable itself, but the certificate search starts
         // at its cause, so a certificate exception at the top level is not counted.
         if (ErrorMapper.Companion.hasSslHandshakeCause(throwable) && !ErrorMapper.Companion.hasCertificateCause(throwable.getCause())) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

    private final Throwable unwrapCause(Throwable throwable) {
      // Goes down one level only, so a cause's own cause stays in place.
      if (throwable.getCause() == null) {
        return throwable;
      } else {
        return throwable.getCause();
      }
    }

    private final boolean hasCertificateCause(Throwable throwable) {
      boolean b;
      if (throwable != null) {
         // Walks the cause chain until it finds a CertificateException or reaches the end of the
         // chain.
         b = throwable instanceof CertificateException || hasCertificateCause(throwable.getCause());
      } else {
         b = false;
      }
      return b;
    }

    private final boolean hasSslHandshakeCause(Throwable throwable) {
      boolean b;
      if (throwable != null) {
         b = throwable instanceof SSLHandshakeException || hasSslHandshakeCause(throwable.getCause());
      } else {
         b = false;
      }
      return b;
    }

    private final boolean isSha1SignatureError(Throwable throwable) {
      boolean result;
      // Example: a handshake exception whose cause is SslSha1SignatureCertificateException gives
      // true. One with no cause is tested against itself and gives false.
      if (throwable instanceof SSLHandshakeException && ErrorMapper.Companion.unwrapCause(throwable) instanceof SslSha1SignatureCertificateException) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
  }
}
