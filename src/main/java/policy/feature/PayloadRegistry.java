/*
 * Answers payload name and code lookups for a FeatureType from the two maps the policy modules
 * fill through MapBinder; both maps are wrapped read-only at construction.
 */
package policy.feature;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadRegistry {
    private static final Logger LOG = LoggerFactory.getLogger(PayloadRegistry.class);

    private final Map<FeatureType, Integer> codesByType;
    private final Map<FeatureType, String> namesByType;

    @Inject
    public PayloadRegistry(final Map<FeatureType, Integer> codesByType, final Map<FeatureType, String> namesByType) {
        this.codesByType = Collections.unmodifiableMap(codesByType);
        this.namesByType = Collections.unmodifiableMap(namesByType);
    }

    public String getPayloadName(final FeatureType type) {
        if (namesByType.containsKey(type)) {
            return namesByType.get(type);
        }
        // A type that no module binds gives a warning and an empty name here, or code 0 below,
        // rather than null or an exception.
        LOG.warn("Unknown Payload type: {}", type);
        return "";
    }

    public int getPayloadCode(final FeatureType type) {
        if (codesByType.containsKey(type)) {
            return codesByType.get(type);
        }
        LOG.warn("Unknown Payload type: {}", type);
        return 0;
    }
}
