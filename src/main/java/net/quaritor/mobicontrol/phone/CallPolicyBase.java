package net.quaritor.mobicontrol.phone;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for call policies.
 */
public class CallPolicyBase {

    final static String UNKNOWN = "<unknown>"; //$NON-NLS-1$
    final static String RESTRICTED = "<restricted>"; //$NON-NLS-1$

    private final List<String> numberPatterns;
    private final PolicyType mode;

    CallPolicyBase(List<String> numbers, PolicyType mode) {
        this.numberPatterns = numbers;
        this.mode = mode;
    }

    /**
     * Checks if number is in the list of white/black listed phone numbers.
     * Uses regular expressions from {@link #numberPatterns}.
     *
     * @param rawNumber - phone number
     * @return true if white/black list contains this number
     */
    private boolean containsNumber(String rawNumber) {
        // Non-digits are stripped before matching, so "+1 (555)" is matched as "1555".
        String number = getConvertedNumber(rawNumber);
        for (String current : numberPatterns) {
            // Patterns are compiled on every call. find() matches a substring, so a pattern
            // without ^ and $ anchors matches anywhere in the number.
            Pattern pattern = Pattern.compile(current);
            Matcher matcher = pattern.matcher(number);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * INHERITED is neither allow nor deny, so CallPolicyChecker allows every number under this
     * policy.
     */
    public static CallPolicyBase empty() {
        return new CallPolicyBase(Collections.<String>emptyList(), PolicyType.INHERITED);
    }

    private static String getConvertedNumber(String rawNumber) {
        return rawNumber.replaceAll("[^0-9]", "");
    }

    /**
     * Checks if number is unknown or restricted.
     */
    static boolean isUnknownOrRestrictedNumber(String rawNumber) {
        return UNKNOWN.equals(rawNumber) || RESTRICTED.equals(rawNumber);
    }

    /**
     * Checks if the number patterns contain UNKNOWN or RESTRICTED.
     *
     * @return true if white or black list contains constants UNKNOWN or RESTRICTED.
     */
    private boolean policyPatternContainsUnknownOrRestricted() {
        for (String current : numberPatterns) {
            if (isUnknownOrRestrictedNumber(current)) {
                return true;
            }
        }
        return false;
    }

    public PolicyType getMode() {
        return mode;
    }

    public boolean isBlackList() {
        return mode == PolicyType.DENY;
    }

    public boolean isNumbersEmpty() {
        return numberPatterns.isEmpty();
    }

    public boolean isWhiteList() {
        return mode == PolicyType.ALLOW;
    }

    /**
     * A hidden number matches through its marker only when the list holds a marker, and either
     * marker covers both kinds. Stripped of non-digits, a marker becomes empty, so a pattern such
     * as ^.*$ also matches it.
     */
    public boolean matches(String rawNumber) {
        boolean onUnknownList =
                isUnknownOrRestrictedNumber(rawNumber) && policyPatternContainsUnknownOrRestricted();
        return onUnknownList || containsNumber(rawNumber);
    }
}
