package app.util2;

/**
 * Regular-expression helpers.
 */
public final class PatternUtils {

    private PatternUtils() {
    }

    /**
     * Joins lines, each a regular expression, into one alternation that matches a string when any
     * line matches it whole. Surrounding white space is dropped and blank lines are skipped, so no
     * lines (or only blank ones) give the empty string, which matches only an empty string.
     */
    public static String joinLines(String[] lines) {
        StringBuilder pattern = new StringBuilder();
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (pattern.length() > 0) {
                pattern.append('|');
            }
            pattern.append("(?:").append(trimmed).append(')');
        }
        return pattern.toString();
    }
}
