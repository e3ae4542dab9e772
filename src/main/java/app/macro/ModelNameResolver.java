/*
 * Looks up a caller-supplied map for the value whose key equals the device model, ignoring case,
 * and reports "MODEL" as its name.
 */
package app.macro;

import app.util2.BuildInformation;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModelNameResolver implements MappedValue {
    /**
     * COMPANION is a static instance of a class that has only a private constructor and no
     * members.
     */
    public static final Companion COMPANION = new Companion();
    private static final Logger LOG;
    private final BuildInformation buildInfo;

    static {
        Logger logger = LoggerFactory.getLogger(ModelNameResolver.class);
        LOG = logger;
    }

    @Inject
    public ModelNameResolver(final BuildInformation buildInformation) {
        this.buildInfo = buildInformation;
    }

    @Override
    public String resolve(final Map<String, String> mappedModels) {
        // A null or empty map falls through to the error log below and returns null. A non-empty
        // map with no matching key returns null without logging.
        if (mappedModels != null) {
            if (!mappedModels.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = mappedModels.entrySet().iterator();
                Map.Entry<String, String> candidate;
                while (true) {
                    if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                    }
                    candidate = iterator.next();
                    // The model is read and lower-cased again for every entry, and both sides use
                    // Locale.ROOT so the case folding does not depend on the device language. For
                    // example, model "ABC-1" and key "abc-1" both fold to "abc-1", so that entry's
                    // value is returned.
                    String model = this.buildInfo.getModel();
                    Locale rootLocale = Locale.ROOT;
                    String lowerCase = model.toLowerCase(rootLocale);
                    String lowerCase2 = candidate.getKey().toLowerCase(rootLocale);
                    if (lowerCase.equals(lowerCase2)) {
                        // The loop stops at the first match, so keys that differ only in case are
                        // settled by the map's iteration order.
                        break;
                    }
                }
                if (candidate != null) {
                    return candidate.getValue();
                }
                return null;
            }
        }
        LOG.error("Unable to resolve device name based on " + getName() + ". Missing mapping data.");
        return null;
    }

    @Override
    public String getName() {
        return "MODEL";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
