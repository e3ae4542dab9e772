/*
 * Holds a certificate's raw bytes, the URL it was served for and a growing set of SslErrorType
 * values found for it. addError replaces the set with a new one that also holds the error, so
 * adding a type already present changes nothing. Equality and hash code cover the URL, the
 * certificate contents and the errors, so the hash changes after addError. Do not add errors while
 * an instance sits in a hashed collection.
 */
package certcheck;

import com.google.common.base.Objects;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class CertificateErrors {

    /**
     * Kept by reference: the constructor stores the caller's array and getCertificate returns it,
     * so changes to that array alter equals and hashCode.
     */
    private final byte[] certificate;

    private final String url;

    private Set<? extends SslErrorType> errors;

    public CertificateErrors(byte[] certificate, String url) {
        Intrinsics.checkNotNullParameter(certificate, "certificate");
        Intrinsics.checkNotNullParameter(url, "url");
        this.certificate = certificate;
        this.url = url;
        this.errors = SetsKt.emptySet();
    }

    public final void addError(SslErrorType error) {
        Intrinsics.checkNotNullParameter(error, "error");
        this.errors = SetsKt.plus(this.errors, error);
    }

    public final byte[] getCertificate() {
        return this.certificate;
    }

    public final Set<SslErrorType> getErrors() {
        return (Set<SslErrorType>) this.errors;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean hasError(SslErrorType error) {
        Intrinsics.checkNotNullParameter(error, "error");
        return this.errors.contains(error);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !Intrinsics.areEqual(CertificateErrors.class, obj.getClass())) {
            return false;
        }
        CertificateErrors certificateErrors = (CertificateErrors) obj;
        if (Objects.equal(this.url, certificateErrors.url) && Arrays.equals(this.certificate, certificateErrors.certificate) && Intrinsics.areEqual(this.errors, certificateErrors.errors)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(this.errors, this.url) * 31) + Arrays.hashCode(this.certificate);
    }

    @Override
    public String toString() {
        return getErrors().toString();
    }
}
