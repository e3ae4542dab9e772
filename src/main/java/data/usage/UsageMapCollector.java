/*
 * Fills a map from integer keys to TrafficStats2 for a given ssid and network type.
 */
package data.usage;

import java.util.Map;

import net.elrora.TrafficStats2;

public interface UsageMapCollector {
    void collect(Map<Integer, TrafficStats2> result, String ssid, int networkTypeInt);
}
