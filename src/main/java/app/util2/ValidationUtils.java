package app.util2;

import enrollment.redirect.PasswordPolicyValidator;

/**
 * Checks of the values typed into the enrolment form. An enrollment id is 4 to 64 letters, digits
 * or underscores (case-insensitive); one ending in "!" enrols against the non-production servers.
 */
public final class ValidationUtils {

    private static final String NON_PRODUCTION_MARKER = "!";

    private ValidationUtils() {
    }

    /** The value has the format of an enrollment id. */
    public static boolean isEnrollmentIdFlag(String value) {
        return new PasswordPolicyValidator().isValid(value);
    }

    /** An enrollment id that carries the non-production marker. */
    public static boolean isFormatValid(String value) {
        return isEnrollmentIdFlag(value) && value.endsWith(NON_PRODUCTION_MARKER);
    }

    /** A device class (tag) is given. */
    public static boolean isSiteNameValid(String deviceClass) {
        return !StringUtils.isBlank(deviceClass);
    }

    /** A site name is given. */
    public static boolean isServerUrlValid(String siteName) {
        return !StringUtils.isBlank(siteName);
    }

    /** A literal IPv4 or IPv6 address, optionally with a scheme and a path. */
    public static boolean isValidAddress(String value) {
        return value != null && NetworkAddressUtils.isValidHost(value);
    }

    /** The value as the form shows it: trimmed, empty for null. */
    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
