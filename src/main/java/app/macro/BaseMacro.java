package app.macro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base class for most macros.
 */
public abstract class BaseMacro implements Macro {
    private static final String EMPTY = "";

    // The macro pattern to be used for this macro instance
    private final Pattern pattern;

    /**
     *  Constructor
     * @param name the name to use in the macro
     */
    protected BaseMacro(final String name) {
        // The name goes into the regex unquoted. Matching ignores case, so "%SSID%" matches the
        // name "ssid".
        pattern = Pattern.compile("%" + name + "%", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /**
     * Constructor - for multiple pattern matchers
     * @param names the names to be used in the macro
     */
    protected BaseMacro(final String[] names) {
        // Builds an alternation, for example {"a", "b"} gives "%a%|%b%". An empty array leaves
        // nothing to delete, and deleteCharAt(-1) then throws.
        StringBuilder patterns = new StringBuilder();
        for (String name: names) {
            patterns.append('%');
            patterns.append(name);
            patterns.append('%');
            patterns.append('|');
        }
        // Drops the trailing '|'.
        patterns.deleteCharAt(patterns.lastIndexOf("|"));
        pattern = Pattern.compile(patterns.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /**
     * Expands the string by replacing all occurrences of the text matched by this pattern with the value returned by
     * {@link #getValue()} if the latter returns a value other than <code>null</code>. If the result of the latter is
     * <code>null</code> it is replaced with "" ([EMPTY]).
     *
     * @param string the string to expand
     * @return the expanded value
     */
    @Override
    public String expand(final String string) {
        String value = getValue();
        // A null value becomes "", so the macro text is removed rather than kept.
        if (value == null) {
            value = EMPTY;
        }
        return pattern.matcher(string).replaceAll(Matcher.quoteReplacement(value));
    }

    /**
     * Returns the value the macro expands to.
     *
     * @return the value the macro expands to
     */
    public abstract String getValue();

    /**
     * Returns the pattern used to copy in the value.
     *
     * @return the pattern used to copy in the value
     */
    public String getPattern() {
        return pattern.pattern();
    }


    /**
     *  Returns <code>true</code> if this macro is enabled
     * @return <code>true</code> if this macro is enabled
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isEnabled() {
        // Always true here. Subclasses may override it.
        return true;
    }

    @Override
    public String getIdentifier() {
        // Strips the first and last '%', for example "%tmp%" gives "tmp". MacroUtils lower-cases
        // the result for indexing.
        return getPattern().substring(1, pattern.pattern().length() - 1);
    }
}
