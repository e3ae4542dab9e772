/*
 * Looks up a caller-supplied map for the value whose key equals the device manufacturer, ignoring
 * case, and reports "MANUFACTURER" as its name.
 */
package app.macro;

import app.util2.BuildInformation;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ManufacturerNameResolver implements MappedValue {
    /**
     * COMPANION is a static instance of a class that has only a private constructor and no
     * members.
     */
    public static final Companion COMPANION = new Companion();
    private static final Logger LOG;
    private final BuildInformation buildInfo;

    static {
        Logger logger = LoggerFactory.getLogger(ManufacturerNameResolver.class);
        LOG = logger;
    }

    @Inject
    public ManufacturerNameResolver(final BuildInformation buildInformation) {
        this.buildInfo = buildInformation;
    }

    @Override
    public String resolve(final Map<String, String> mappedManufacturers) {
        // A null or empty map falls through to the error log below and returns null. A non-empty
        // map with no matching key returns null without logging.
        if (mappedManufacturers != null) {
            if (!mappedManufacturers.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = mappedManufacturers.entrySet().iterator();
                Map.Entry<String, String> candidate;
                while (true) {
                    if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                    }
                    candidate = iterator.next();
                    // The manufacturer is read and lower-cased again for every entry, and both
                    // sides use Locale.ROOT so the case folding does not depend on the device
                    // language. For example, manufacturer "Acme" and key "ACME" both fold to
                    // "acme", so that entry's value is returned.
                    String manufacturer = this.buildInfo.getManufacturer();
                    Locale rootLocale = Locale.ROOT;
                    String lowerCase = manufacturer.toLowerCase(rootLocale);
                    String lowerCase2 = candidate.getKey().toLowerCase(rootLocale);
                    if (lowerCase.equals(lowerCase2)) {
                        // The loop stops at the first match, so if two keys differ only in case,
                        // the map's iteration order decides which value wins.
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
        return "MANUFACTURER";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
