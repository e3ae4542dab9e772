package app.util2;

import com.google.common.base.Optional;

/**
 * Parses decimal numbers from text: absent for null, blank or malformed text or a value out of
 * range. Surrounding white space is ignored.
 */
public final class NumberParser {
    private NumberParser() {
    }

    public static Optional<Integer> parseInt(String text) {
        if (text == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Long> parseLong(String text) {
        if (text == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }
}
