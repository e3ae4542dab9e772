/*
 * Adds a carrier-metered template for the subscriber to the mobile source's templates, and adds
 * NetworkTemplate.MATCH_CARRIER to the match rules counted as metered.
 */
package app.network.policy;

import android.net.NetworkTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarrierTemplateSource extends MobileTemplateSource {

    @Override
    public List<NetworkTemplate> getTemplates(String subscriberId) {
        // The list is copied because the parent returns an immutable singleton list; the result
        // holds the mobile-all template first, then the carrier one.
        List<NetworkTemplate> templates = new ArrayList<>(super.getTemplates(subscriberId));
        templates.add(buildCarrierTemplate(subscriberId));

        return templates;
    }

    @Override
    protected Set<Integer> getMeteredTypes() {
        // The set is copied so the parent's shared static set is left unchanged.
        Set<Integer> types = new HashSet<>(super.getMeteredTypes());
        types.add(NetworkTemplate.MATCH_CARRIER);

        return types;
    }

    protected NetworkTemplate buildCarrierTemplate(String subscriberId) {
        return NetworkTemplate.buildTemplateCarrierMetered(subscriberId);
    }
}
