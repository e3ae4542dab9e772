package app.macro;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

/**
 * This class can be used to expand internal macros.
 *
 */
public class MacroExpander {
    // Macros indexed by their lower-case identifier
    private final Map<String, Macro> macros;


    /**
     * Constructor
     * @param macros the macros to associate with this expander
     */
    @Inject
    public MacroExpander(@InternalMacros final Set<Macro> macros) {
        // Indexed by lower-case identifier. Duplicate identifiers fail here at construction.
        this.macros = MacroUtils.indexByIdentifier(macros);
    }

    /**
     * Returns a new string derived from the specified string by replacing all occurrences of
     * each macro pattern in the given map with this value if it is not <code>null</code>.
     *
     * @param sourceString the source string
     * @return A string derived from the specified string by replacing every occurrence
     * of each macro pattern in the given map with this value if it is not <code>null</code>.
     */
    public String expand(final String sourceString) {
        // Only macros whose identifier appears in the source are applied. Any other %...% text
        // stays unchanged.
        return MacroUtils.expandMacros(sourceString, macros);
    }
}
