/*
 * Looks for a "-report" flag in an argument list and wraps the value after it in a KeyValueStore.
 * Only the first occurrence counts.
 */
package commands;

import app.util2.KeyValueStore;

import java.util.Arrays;

public final class ReportArgsParser {
    public static final ReportArgsParser INSTANCE = new ReportArgsParser();
    private static final String REPORT_FLAG = "-report";

    private ReportArgsParser() {
        super();
    }

    /**
     * Returns null in two cases: when the flag is absent, and when it is the last argument. For
     * example, {"-report", "\"a=1\""} wraps "a=1".
     */
    public static KeyValueStore parseReport(String[] args) {
        int reportFlagIndex = Arrays.asList(args).indexOf(REPORT_FLAG);
        if (reportFlagIndex == -1) {
            return null;
        }

        int reportValueIndex = reportFlagIndex + 1;
        return (reportValueIndex >= args.length)
                ? null
                : new KeyValueStore(removeSurroundingQuotes(args[reportValueIndex]));
    }

    // Strips one pair of enclosing double quotes, if both are present
    private static String removeSurroundingQuotes(String value) {
        // The length check stops a lone "\"" from being treated as both quotes, which would make
        // substring(1, 0) throw.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
