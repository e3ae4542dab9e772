package certificate;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.util2.DateUtils2;

/**
 * Wraps parsed certificate data with additional metadata.
 */
public class CertificateMetadata {

    static final String SEPARATOR = "@@";
    private static final String NULL_CHAR = "\\u0000";
    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private String alias;
    private final String serialNumber;
    private final String subjectDn;
    private final String issuerDn;
    private final Date notBefore;
    private final Date notAfter;
    private final CertificateOrigin origin;

    public CertificateMetadata(String alias, X509Certificate certificate, CertificateOrigin origin) {
        this(alias, certificate.getSerialNumber(), certificate.getSubjectDN().getName(), certificate.getIssuerDN().getName(), (Date) certificate.getNotBefore().clone(), (Date) certificate.getNotAfter().clone(), origin);
    }

    public String getAlias() {
        return this.alias;
    }

    public String getIssuerDn() {
        return this.issuerDn;
    }

    public Date getNotAfter() {
        return (Date) this.notAfter.clone();
    }

    public Date getNotBefore() {
        return (Date) this.notBefore.clone();
    }

    public CertificateOrigin getOrigin() {
        return this.origin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CertificateMetadata that = (CertificateMetadata) o;
        if (this.serialNumber == null && that.serialNumber == null) {
            return CertificateUtils.sameValues(CertificateUtils.normalizeSubject(this.issuerDn), CertificateUtils.normalizeSubject(that.issuerDn));
        }
        if (this.serialNumber == null || !this.serialNumber.equals(that.serialNumber)) {
            return false;
        }
        return CertificateUtils.sameValues(CertificateUtils.normalizeSubject(this.issuerDn), CertificateUtils.normalizeSubject(that.issuerDn));
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getSubjectDn() {
        return this.subjectDn;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public int hashCode() {
        return 31 * (this.serialNumber != null ? this.serialNumber.hashCode() : 0);
    }

    public String toStorageKey() {
        return getSubjectDn().replaceAll(NULL_CHAR, "") + SEPARATOR + getSerialNumber().toUpperCase() + SEPARATOR + getIssuerDn() + SEPARATOR + FORMATTER.format(DateUtils2.dateToZonedDateTime(getNotBefore())) + SEPARATOR + FORMATTER.format(DateUtils2.dateToZonedDateTime(getNotAfter()));
    }

    @Override
    public String toString() {
        return "CertificateMetadata{" +
                "alias='" + this.alias + '\'' +
                ", serialNumber=" + this.serialNumber +
                ", subjectDN='" + this.subjectDn + '\'' +
                ", issuerDN='" + this.issuerDn + '\'' +
                ", notBefore=" + this.notBefore +
                ", notAfter=" + this.notAfter +
                ", origin=" + this.origin +
                '}';
    }

    public CertificateMetadata(String alias, BigInteger serialNumber, String subjectDn, String issuerDn, Date notBefore, Date notAfter, CertificateOrigin origin) {
        this.alias = alias;
        this.serialNumber = CertificateUtils.serialToString(serialNumber);
        this.subjectDn = subjectDn;
        this.issuerDn = issuerDn;
        this.notBefore = (Date) notBefore.clone();
        this.notAfter = (Date) notAfter.clone();
        this.origin = origin;
    }

    public CertificateMetadata(String alias, String serialNumber, String subjectDn, String issuerDn, Date notBefore, Date notAfter, CertificateOrigin origin) {
        this.alias = alias;
        this.serialNumber = serialNumber;
        this.subjectDn = subjectDn;
        this.issuerDn = issuerDn;
        this.notBefore = (Date) notBefore.clone();
        this.notAfter = (Date) notAfter.clone();
        this.origin = origin;
    }
}
