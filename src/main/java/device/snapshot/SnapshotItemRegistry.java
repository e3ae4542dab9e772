/*
 * Indexes the injected snapshot items by each of their keys and reads one key's current value on
 * demand. findItem sends keys of the form CERT plus digits to the item named CERT and looks up all
 * other keys in the map. readItemValue runs that item's add on a fresh store and reads the key
 * back.
 */
package device.snapshot;

import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.MobiControlRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotItemRegistry {
    private static final String CERT_KEY = "CERT";
    private static final double EXPECTED_LOAD_FACTOR = 1.2;

    private static final Pattern CERT_PATTERN = Pattern.compile("^CERT\\d+$");
    private static final Logger LOG = LoggerFactory.getLogger(SnapshotItemRegistry.class);
    private final Map<String, SnapshotItem> itemsByKey;

    private SnapshotItem certItem;

    /**
     * Looks for duplicates and pulls out the certificate snapshot item.
     *
     * @param items all snapshot items
     */
    @Inject
    /* package */ SnapshotItemRegistry(@SnapshotItemSet Set<SnapshotItem> items) {
        // Initial capacity is 1.2 times the item count, e.g. 10 items ask for 12; items with
        // several keys can still make the map grow.
        itemsByKey = Maps.newHashMapWithExpectedSize((int) (items.size() * EXPECTED_LOAD_FACTOR));
        for (SnapshotItem item : items) {
            if (CERT_KEY.equals(item.getName())) {
                this.certItem = item;
            }
            for (String key : item.getKeys()) {
                if (itemsByKey.containsKey(key)) {
                    // A key claimed by two items throws from the constructor rather than
                    // overwriting the first item.
                    throw new MobiControlRuntimeException("Duplicate snapshot item key: " + key);
                } else {
                    itemsByKey.put(key, item);
                }
            }
        }
    }

    private SnapshotItem findItem(final String key) {
        if (CERT_PATTERN.matcher(key).matches()) {
            // Keys such as CERT1 or CERT42 map to the CERT item; if no item is named CERT this is
            // null, and the read returns null.
            return certItem;
        }

        return itemsByKey.get(key);
    }

    public String readItemValue(final String key) {
        final SnapshotItem item = findItem(key);
        if (item == null) {
            return null;
        }

        final KeyValueStore kvs = new KeyValueStore();
        try {
            item.add(kvs);
        } catch (SnapshotException e) {
            // A failing add is logged, and the read goes on with whatever the store already holds.
            LOG.error("Failed to get value from snapshotItem: {}", key, e);
        }

        String value = kvs.getString(key);
        return value != null ? value : null;
    }
}
