/*
 * Inherits execute from the sleep command and overrides only duration parsing. It first tries a
 * hex string whose two-character prefix is dropped. If that throws NumberFormatException, it falls
 * back to a base-10 long. The parsed value goes straight to the sleep as milliseconds, with no
 * seconds conversion.
 */
package commands;

import com.google.common.base.Optional;

import app.util2.HexUtils;
import app.util2.ParseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sleep command that accepts the duration in hex, falling back to base 10.
 */
public class SleepExCommand extends SleepCommand {
    /**
     * A separate constant, because the inherited NAME still holds the parent's command name.
     */
    public static final String NAME2 = "sleepex";
    private static final Logger LOGGER2 = LoggerFactory.getLogger(SleepExCommand.class);

    private static long parseOptionalLong(final String s) {
        Optional<Long> delay = ParseUtils.parseLong(s);

        if (!delay.isPresent()) {
            LOGGER2.error("Could not parse: {}. Wait=0", s);
            return 0;
        }

        return delay.get();
    }

    private static long parseHex(final String s) {
        HexUtils.checkHexString(s);
        // Drops the first two characters before reading base 16. For example, "0x1f" becomes "1f",
        // which is 31 milliseconds.
        return Long.parseLong(s.substring(2), 16);
    }

    @Override
    public long parseDuration(final String s) {
        try {
            return parseHex(s);
        } catch (final NumberFormatException e) {
            LOGGER2.warn("Could not parse in hex: {}. trying base 10", s, e);
            // For example, "250" sleeps for 250 milliseconds, while an unparsable value sleeps for
            // 0.
            return parseOptionalLong(s);
        }
    }
}
