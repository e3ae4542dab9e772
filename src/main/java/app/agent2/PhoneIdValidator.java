/*
 * Static checks that decide whether a device identifier is a real value or a placeholder, plus
 * IMEI normalization.
 */
package app.agent2;

import app.util2.LuhnUtils;
import app.util2.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class PhoneIdValidator {

    public static final String NULL_VALUE = "null";
    public static final String UNKNOWN_VALUE = "unknown";
    public static final String UNAVAILABLE_VALUE = "unavailable";
    private static final int IMEI_LENGTH = 15;
    private static final Set<String> KNOWN_FAKE_IDS
            = new HashSet<>(Arrays.asList("020000000000", "00904c112233"));

    private PhoneIdValidator() {
    }

    /**
     * A 14-character value gets a Luhn check digit from LuhnUtils, reaching the 15-character IMEI
     * length. Any other length is returned unchanged, and null input is not accepted.
     */
    static String normalizeImei(String imei) {
        boolean isImeiInLuhnFormat = ((IMEI_LENGTH - 1) == imei.length());

        if (isImeiInLuhnFormat) {
            return LuhnUtils.appendCheckDigit(imei);
        }

        return imei;
    }

    private static boolean isPlaceholder(String possibleId) {
        // Removing every '0' and then trimming turns values such as "000000000000000" or "0 0"
        // into "", so all-zero ids count as placeholders.
        final String nullableId = possibleId.replace("0", "").trim();
        return (StringUtils.isNullOrEmpty(nullableId)
                || NULL_VALUE.equalsIgnoreCase(possibleId)
                || UNAVAILABLE_VALUE.equalsIgnoreCase(possibleId)
                || UNKNOWN_VALUE.equalsIgnoreCase(possibleId));
    }

    /**
     * Adds a check against KNOWN_FAKE_IDS, compared in lower case so that upper-case input still
     * matches.
     */
    public static boolean isUsableId(String usableDeviceId) {
        return isPresent(usableDeviceId) && !KNOWN_FAKE_IDS.contains(usableDeviceId.toLowerCase());
    }

    public static boolean isPresent(final String possibleId) {
        return (possibleId != null) && !isPlaceholder(possibleId);
    }
}
