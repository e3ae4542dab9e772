/*
 * Checks an APN's operator codes. MCC and MNC must each be one to three characters that parse as
 * an integer from 0 to 999. Any failure throws a FeatureException tagged "apn".
 */
package apn;

import com.google.common.base.Optional;

import app.feature.FeatureException;
import app.util2.ParseUtils;
import app.util2.StringUtils;

public class ApnValidator {
    /**
     * Character limit, checked before parsing.
     */
    public static final int MAX_LENGTH = 3;
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 999;

    static void validateField(String fieldName, String value)
            throws FeatureException {
        // Length is checked before parsing. For example, "1000" fails here, "ab" fails the parse,
        // and "-1" parses but fails the range check.
        if (StringUtils.isEmpty(value) || value.length() > MAX_LENGTH) {
            throw new FeatureException("apn",
                    String.format("Invalid %s text value: '%s'", fieldName,
                            value));
        }

        Optional<Integer> intValue = ParseUtils.parseInt(value);
        if (!intValue.isPresent()) {
            throw new FeatureException("apn",
                    String.format("Can't parse %s value: '%s'",
                            fieldName, value));
        }

        if (intValue.get() < MIN_VALUE
                || intValue.get() > MAX_VALUE) {
            throw new FeatureException("apn",
                    String.format("Invalid %s int value: %s", fieldName,
                            intValue));
        }
    }

    public void validateOperatorCodes(ApnSettings apnSettings) throws FeatureException {
        validateField("MCC", apnSettings.getMcc());
        validateField("MNC", apnSettings.getMnc());
    }

    @SuppressWarnings("TypeMayBeWeakened")
    public void validate(ApnSettings apnSettings) throws FeatureException {
        // Full validation consists only of the operator code checks.
        validateOperatorCodes(apnSettings);
    }
}
