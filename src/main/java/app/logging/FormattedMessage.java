package app.logging;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Get a string from a format string.
 *
 * Since this is expensive, this will only do the string conversion when toString is called.
 */
class FormattedMessage {

    /**
     * The text is formatted anew on every toString call, with no caching. Each logger that formats
     * the message repeats the work.
     */
    private final String format;
    private final Object[] args;

    /**
     * Create a FormattedMessage for a format string, and the arguments.
     *
     * @param format Format string.
     * @param args Arguments for format string.
     */
    FormattedMessage(final String format, final Object... args) {
        this.format = format;
        this.args = args;
    }

    @Override
    public String toString() {
        try {
            // The locale is fixed so numbers format the same on every device. A bad pattern or too
            // few args yields an "[ILLEGAL FORMAT]" line instead of throwing.
            return String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException e) {
            return String.format(Locale.ENGLISH, "[ILLEGAL FORMAT] - format: '%s', args: '%s'", format, Arrays.toString(args));
        }
    }
}
