/*
 * Keeps the carrier source's templates and metered rules, but builds the carrier template with
 * NetworkTemplate.Builder, using MATCH_CARRIER, only the given subscriber id, and METERED_YES.
 */
package app.network.policy;

import android.net.NetworkStats;
import android.net.NetworkTemplate;

import java.util.Collections;

public class SubscriberTemplateSource extends CarrierTemplateSource {

    @Override
    protected NetworkTemplate buildCarrierTemplate(String subscriberId) {
        return new NetworkTemplate.Builder(NetworkTemplate.MATCH_CARRIER)
                .setSubscriberIds(Collections.singleton(subscriberId))
                .setMeteredness(NetworkStats.METERED_YES)
                .build();
    }
}
