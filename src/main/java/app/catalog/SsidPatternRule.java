package app.catalog;

/**
 * A Wi-Fi network name pattern of a catalog app's network restriction, with its match mode
 * (a {@link StringMatchMode} value).
 */
public final class SsidPatternRule {
    private final String pattern;
    private final int matchMode;

    public SsidPatternRule(String pattern, int matchMode) {
        this.pattern = pattern;
        this.matchMode = matchMode;
    }

    public String getPattern() {
        return pattern;
    }

    public int getMatchMode() {
        return matchMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SsidPatternRule)) {
            return false;
        }
        SsidPatternRule that = (SsidPatternRule) other;
        return matchMode == that.matchMode && pattern.equals(that.pattern);
    }

    @Override
    public int hashCode() {
        return 31 * pattern.hashCode() + matchMode;
    }

    @Override
    public String toString() {
        return "SsidPatternRule(pattern=" + pattern + ", matchMode=" + matchMode + ")";
    }
}
