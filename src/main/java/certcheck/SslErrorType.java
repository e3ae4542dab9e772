/*
 * Names the kinds of SSL certificate error, each carrying a string value equal to its constant
 * name; for example, SSL_EXPIRED.getValue() returns "SSL_EXPIRED". getEntries returns an
 * EnumEntries list built once from values() when the enum is initialised.
 */
package certcheck;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SslErrorType {
    SSL_UNKNOWN("SSL_UNKNOWN"),
    SSL_NOTYETVALID("SSL_NOTYETVALID"),
    /**
     * Certificate has expired
     */
    SSL_EXPIRED("SSL_EXPIRED"),
    /**
     * Hostname mismatch
     */
    SSL_IDMISMATCH("SSL_IDMISMATCH"),
    /**
     * Certificate authority is not trusted
     */
    SSL_UNTRUSTED("SSL_UNTRUSTED"),
    /**
     * Invalid date of certificate
     */
    SSL_DATE_INVALID("SSL_DATE_INVALID"),
    /**
     * Invalid certificate
     */
    SSL_INVALID("SSL_INVALID");
    
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    SslErrorType(String value) {
        this.value = value;
    }

    public static EnumEntries<SslErrorType> getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
