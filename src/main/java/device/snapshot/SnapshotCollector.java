/*
 * Builds the JSON snapshot from every injected item that also implements NamedValueProvider.
 * update collects each item's name and Gson-converted value into a fresh map and then replaces the
 * stored map in one assignment, so getSnapshot always sees either the previous complete map or the
 * new one. Items without a value, and items whose value throws, are logged and left out. Before
 * the first update the snapshot is an empty object.
 */
package device.snapshot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.inject.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotCollector implements SnapshotProvider {
    private static final int VERSION = 1;
    private static final String EMPTY_JSON = "{}";

    private static final Logger LOG = LoggerFactory.getLogger(SnapshotCollector.class);
    private static final Gson GSON = new GsonBuilder().setVersion(VERSION).create();

    private final Set<SnapshotItem> items;

    /**
     * Starts as an immutable empty map so getSnapshot works before update; it is replaced, never
     * modified.
     */
    private Map<String, JsonElement> snapshot = Collections.emptyMap();

    @Inject
    SnapshotCollector(final @SnapshotItemSet Set<SnapshotItem> items) {
        this.items = items;
    }

    /**
     * Uses the raw provider type because items expose different value types; each value is turned
     * into a JSON tree under the provider's name, and a duplicate name overwrites the earlier
     * entry.
     */
    private static void putItemValue(final Map<String, JsonElement> validMap, final NamedValueProvider provider) {
        try {
            Optional optionalValue = provider.getValue();

            if (optionalValue.isPresent()) {
                validMap.put(provider.getName(), GSON.toJsonTree(optionalValue.get()));
            } else {
                LOG.debug("We can't get value for an item {}, so it is skipped from the snapshot", provider.getName());
            }
        } catch (Exception e) {
            // a failing item must not prevent the other items from being collected
            LOG.error("Unable to add SnapshotItem because of unexpected exception: " + provider.getName(), e);
        }
    }

    @Override
    public JsonObject getSnapshot() {
        // The map is serialized on each call, so callers receive a new JsonObject.
        JsonElement temp = GSON.toJsonTree(snapshot);
        if (temp == null)
            temp = JsonParser.parseString(EMPTY_JSON);
        return temp.getAsJsonObject();
    }

    @Override
    public void update() {
        Map<String, JsonElement> validMap = new HashMap<>();
        for (SnapshotItem item : items) {
            // Items that implement only add are not part of this JSON snapshot.
            if (item instanceof NamedValueProvider) {
                putItemValue(validMap, ((NamedValueProvider) item));
            } else {
                LOG.info("Item {} does not have implementation of the SnapshotNameValuePair", item.getName());
            }
        }
        snapshot = validMap;
    }
}
