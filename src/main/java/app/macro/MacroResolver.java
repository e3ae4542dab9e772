package app.macro;

import app.storage2.AppPathProvider;
import app.storage2.DirectoryProvider;
import app.util2.ApplicationInfoAccessor;
import app.util2.FileUtils2;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Path provider that also applies the exported macros, so base path tokens and macro patterns both
 * resolve through one expandPathTokens call.
 */
public class MacroResolver extends AppPathProvider {
    private static final Logger LOG = LoggerFactory.getLogger(MacroResolver.class);

    private final ImmutableMap<String, BaseMacro> macros;

    /**
     * Constructor
     *
     * @param directoryProvider the directory provider
     * @param macros            the exported macros
     * @param appInfo           the application info accessor
     */
    @Inject
    public MacroResolver(final DirectoryProvider directoryProvider,
                         @ExportedMacros final Set<BaseMacro> macros, final ApplicationInfoAccessor appInfo) {
        super(directoryProvider, appInfo);
        // Keys are lower-case identifiers. ImmutableMap rejects duplicate keys, so two macros
        // whose identifiers differ only in case fail here at construction.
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
    private String expandMacros(final String sourceString) {
        return MacroUtils.expandMacros(sourceString, macros);
    }

    @Override
    public Map<String, String> getPathTokens() {
        // Starts from a copy of the base tokens. Macro entries are keyed by pattern text such as
        // "%tmp%", and one that equals a base key overwrites it.
        Map<String, String> result = new ConcurrentHashMap<>(super.getPathTokens());
        for (BaseMacro macro : macros.values()) {
            String value = macro.getValue();
            // A null-valued macro is left out rather than mapped to "". ConcurrentHashMap would
            // reject a null value anyway.
            if (value != null) {
                result.put(macro.getPattern(), value);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Expands the provided text according to the defined rules of expansion
     *
     * @param s the value to expand
     * @return the expanded value
     */
    @Override
    public String expandPathTokens(final String s) {
        // The order matters: base tokens first, then macros, then slashes. A backslash produced by
        // a macro value is therefore turned forward too.
        String result = FileUtils2.toForwardSlashes(expandMacros(super.expandPathTokens(s)));
        LOG.debug("{} => {}", s, result);
        return result;
    }
}
