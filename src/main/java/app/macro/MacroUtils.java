package app.macro;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MacroUtils {
    /**
     * The name is a lazy \w run, so it stops at '%' or ':'. For example, "%tmp%" and
     * "%CustomAttr:Region%" capture "tmp" and "CustomAttr".
     */
    private static final String WORD_GROUP = "(\\w*?)";
    // macro function parameters:
    // [^%<>";] any character except % < > ; "
    // * zero or more of
    // *? lazy match
    private static final String VALUE_CHARS = "[^%<>\";]*?";
    // full regex for any matching macros: %Arg% or %Fun:p1;p2;%
    // [(%\w*?%)(%\w*?:[^%<>";]*?%)] where \w is a word symbols. Name is matched remembered
    private static final String MACRO_REGEX = "%" + WORD_GROUP + "(%|:" + VALUE_CHARS + "%)";
    /** Used for parsing custom data macros. */
    public static final String CUSTOM_DATA_MACRO = "%MCCustomData:([^%<>\";]*?)%";

    // case-insensitive matching of %FUNC:param1;param2% patterns
    private static final Pattern MACRO_PATTERN = Pattern.compile(MACRO_REGEX, Pattern.CASE_INSENSITIVE);

    private static final Logger LOG = LoggerFactory.getLogger(MacroUtils.class);

    private MacroUtils() {
        // we don't want to ever instantiate this util class
    }

    /**
     * Lower-cases with Locale.ENGLISH so lookups do not depend on the default locale. Duplicate
     * keys make build() throw, and an empty set gives an empty map.
     */
    static <T extends Macro> ImmutableMap<String, T> indexByIdentifier(final Set<T> macros) {
        ImmutableMap.Builder<String, T> builder = new ImmutableMap.Builder<>();
        for (T macro : macros) {
            builder.put(macro.getIdentifier().toLowerCase(Locale.ENGLISH), macro);
        }
        return builder.build();
    }

    /**
     * Returns a new string derived from the specified string with all recognized macros replaced by actual
     * values.
     *
     * @param sourceString the source string
     * @param macros the macros map
     * @return a new string derived from the source string with all the macros recognized and replaced by real values
     */
    static <T extends Macro> String expandMacros(final String sourceString,
                                                 final Map<String, T> macros) {
        // search for macros in the string and get each unique macro that appears at least once
        final Set<Macro> macrosToApply = Sets.newHashSetWithExpectedSize(macros.size());
        // The first pass only collects the distinct macros present. A macro named twice is applied
        // once, and its own expand replaces every occurrence.
        final Matcher patternMatcher = MACRO_PATTERN.matcher(sourceString);
        while (patternMatcher.find()) {
            final Macro macro = macros.get(patternMatcher.group(1).toLowerCase(Locale.ENGLISH));
            // Names with no registered macro are skipped.
            if (macro != null) {
                macrosToApply.add(macro);
            }
        }
        String resultStr = sourceString;
        // Hash-set iteration order is unspecified. When one macro's value contains another's
        // pattern, the result can vary.
        for (Macro macro : macrosToApply) {
            try {
                // apply the macro expansion
                resultStr = macro.expand(resultStr);
            } catch (Exception exception) {
                // A failing macro is logged and skipped. The string keeps its prior state, and the
                // remaining macros still apply.
                LOG.error("Macro Exception", exception);
            }
        }
        // Macros that first appear inside an expanded value were not in the first scan, so they
        // stay unexpanded unless already collected.
        return resultStr;
    }


}
