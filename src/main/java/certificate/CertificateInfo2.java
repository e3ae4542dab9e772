/*
 * Immutable value pairing a certificate serial number with an optional expiry date. Equality,
 * hashing and copying are defined over exactly those two fields.
 */
package certificate;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Modeling Certificate
 */
public final class CertificateInfo2 {
    private final String serialNumber;

    private final Date expiryDate;

    public CertificateInfo2() {
        // Mask 3 sets both default bits, giving the default serial and a null expiry date.
        this(null, null, 3, null);
    }

    public CertificateInfo2(String serial, Date expiryDate) {
        // The serial must be non-null; the expiry date may be null.
        Intrinsics.checkNotNullParameter(serial, "serialNumber");
        this.serialNumber = serial;
        this.expiryDate = expiryDate;
    }

    public /* synthetic */ CertificateInfo2(String serial, Date date, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of mask replaces serial with its default and bit 2 replaces date with null. For
        // example, mask 2 keeps the given serial and drops the date.
        this((mask & 1) != 0 ? "" : serial, (mask & 2) != 0 ? null : date);
    }

    public final String getSerial() {
        return this.serialNumber;
    }

    public final Date getExpiry() {
        return this.expiryDate;
    }

    public final String component1() {
        return this.serialNumber;
    }

    public final Date component2() {
        return this.expiryDate;
    }

    public final CertificateInfo2 copy(String serial, Date expiry) {
        Intrinsics.checkNotNullParameter(serial, "serialNumber");
        return new CertificateInfo2(serial, expiry);
    }

    /**
     * The mask picks which fields come from the existing instance: bit 1 keeps the current serial
     * and bit 2 keeps the current date. For example, mask 1 with a new date copies the serial and
     * replaces the date.
     */
    public static CertificateInfo2 copy$default(CertificateInfo2 certificateInfo, String serial, Date date, int mask, Object obj) {
        if ((mask & 1) != 0) {
            serial = certificateInfo.serialNumber;
        }
        if ((mask & 2) != 0) {
            date = certificateInfo.expiryDate;
        }
        return certificateInfo.copy(serial, date);
    }

    public String toString() {
        return "Certificate(serialNumber=" + this.serialNumber + ", expiryDate=" + this.expiryDate + ')';
    }

    public int hashCode() {
        int result = this.serialNumber.hashCode();
        // A null expiry date contributes 0, so two instances with the same serial and no date hash
        // the same.
        return (result * 31) + (this.expiryDate == null ? 0 : this.expiryDate.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateInfo2)) {
            return false;
        }
        CertificateInfo2 certificateInfo = (CertificateInfo2) obj;
        if (!Intrinsics.areEqual(this.serialNumber, certificateInfo.serialNumber)) {
            return false;
        }
        // The expiry dates are compared null-safely, so two null dates count as equal.
        return Intrinsics.areEqual(this.expiryDate, certificateInfo.expiryDate);
    }
}
