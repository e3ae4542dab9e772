/*
 * Lists the certificate formats, each with a string identifier. Parsing back from text compares
 * identifiers case-insensitively and falls back to UNKNOWN.
 */
package certificate;

public enum CertificateType {
    UNKNOWN(""),
    CERT("CERT"),
    PKCS12("PKCS12");

    private final String identifier;

    CertificateType(String identifier) {
        this.identifier = identifier;
    }

    public static CertificateType fromString(String value) {
        for (CertificateType currentType : CertificateType.values()) {
            // Constants are tried in declaration order; "pkcs12" matches PKCS12, and a null value
            // matches nothing, so it yields UNKNOWN.
            if (currentType.asString().equalsIgnoreCase(value)) {
                return currentType;
            }
        }

        return UNKNOWN;
    }

    public String asString() {
        return this.identifier;
    }
}
