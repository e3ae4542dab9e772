/*
 * Supplies one all-mobile template per subscriber, and decides meteredness by looking up a match
 * rule in a fixed set.
 */
package app.network.policy;

import android.net.NetworkTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MobileTemplateSource implements NetworkTemplateSource {
    // Network template match rules that count as mobile data
    private static final Set<Integer> METERED_TYPES = new HashSet<>(
            Arrays.asList(1, 2, 3));

    @Override
    public List<NetworkTemplate> getTemplates(String subscriberId) {
        return Collections.singletonList(NetworkTemplate.buildTemplateMobileAll(subscriberId));
    }

    @Override
    public boolean isMetered(int matchRule) {
        // Goes through getMeteredTypes so that subclasses can widen the set without overriding
        // this method.
        return getMeteredTypes().contains(matchRule);
    }

    protected Set<Integer> getMeteredTypes() {
        // Returns the shared static set itself, so callers must copy it before adding rules.
        return METERED_TYPES;
    }
}
