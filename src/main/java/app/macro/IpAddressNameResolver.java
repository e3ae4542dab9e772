/*
 * Acts as the MappedValue named IPADDRESS and picks a device name from a map of connection type
 * prefixes to names. resolve reads the type names of connections 0 and 1 from ConnectivityState
 * and keeps each mapping whose key is a case-sensitive prefix of either name. It returns the value
 * of the first kept entry in the input map's iteration order, or null when nothing matches.
 */
package app.macro;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Handles resolution for "IPADDRESS"
 */
public final class IpAddressNameResolver implements MappedValue {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(IpAddressNameResolver.class);

    private final ConnectivityState networkInfo;

    @Inject
    public IpAddressNameResolver(ConnectivityState networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public String resolve(Map<String, String> mappings) {
        // Null or empty input logs an error and returns null without querying ConnectivityState.
        if (mappings == null || mappings.isEmpty()) {
            logger.error("Unable to resolve device name based on " + getName() + ". Missing mapping data.");
            return null;
        }

        // only the primary connection and the first secondary one are considered
        String primary = networkInfo.getTypeName(0);
        String secondary = networkInfo.getTypeName(1);

        // LinkedHashMap preserves input order. With {"WIFI"->"a","MOBILE"->"b"} and primary
        // "MOBILE_x", the result is "b". If the secondary is also "WIFI", the result is "a",
        // because "a" comes first in the mappings, not because it matched the primary.
        Map<String, String> candidates = new LinkedHashMap<>();
        for (Map.Entry<String, String> mapping : mappings.entrySet()) {
            String key = mapping.getKey();
            if ((primary != null && StringsKt.startsWith(primary, key, false)) || (secondary != null && StringsKt.startsWith(secondary, key, false))) {
                candidates.put(mapping.getKey(), mapping.getValue());
            }
        }

        List<String> list = new ArrayList<>(candidates.size());
        for (Map.Entry<String, String> entry : candidates.entrySet()) {
            list.add(entry.getValue());
        }
        return CollectionsKt.firstOrNull(list);
    }


    @Override
    public String getName() {
        return "IPADDRESS";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
