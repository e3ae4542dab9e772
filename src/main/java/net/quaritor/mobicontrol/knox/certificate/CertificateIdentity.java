/*
 * Parses a stored certificate reference of the form issuer;serial into an immutable issuer and
 * serial-number pair. It returns an absent Optional instead of throwing when the text has too few
 * parts or the serial cannot be parsed.
 */
package net.quaritor.mobicontrol.knox.certificate;

import com.google.common.base.Optional;

import app.util2.ParseUtils;

import java.math.BigInteger;
import java.util.regex.Pattern;

public class CertificateIdentity {

    private static final Pattern SPLITTER = Pattern.compile(";");
    private static final int SPLIT_MINIMUM_LENGTH = 2;

    private final BigInteger serialNumber;
    private final String issuer;

    CertificateIdentity(final String issuer, final BigInteger serialNumber) {
        this.serialNumber = serialNumber;
        this.issuer = issuer;
    }

    /**
     * Splits on semicolons only, and ignores any parts after the second. Empty input gives one
     * part, and so does "CN=Root;", because the trailing empty part is dropped, so both return
     * absent.
     */
    public static Optional<CertificateIdentity> fromString(final String commaSeparatedString) {
        String[] certificateParts = SPLITTER.split(commaSeparatedString);
        if (certificateParts.length < SPLIT_MINIMUM_LENGTH) {
            return Optional.absent();
        }
        Optional<BigInteger> serialNumber = ParseUtils.parseBigInteger(certificateParts[1]);
        if (!serialNumber.isPresent()) {
            return Optional.absent();
        }
        String issuer = certificateParts[0];
        return Optional.of(new CertificateIdentity(issuer, serialNumber.get()));
    }

    public String getIssuer() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }
}
