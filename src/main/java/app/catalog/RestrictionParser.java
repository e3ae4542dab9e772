package app.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses one item of a catalog app's "RestrictionValues" (its "Name" and "Value") into a
 * restriction; the catalog loader picks the parser by the item's "Type".
 */
public abstract class RestrictionParser {
    private static final Logger LOG = LoggerFactory.getLogger(RestrictionParser.class);

    /**
     * The restriction, or null when the item's value is not of the parser's kind.
     */
    public BaseRestriction parseRestriction(JsonObject item) {
        try {
            return parseRestrictionValue(item);
        } catch (RuntimeException e) {
            LOG.warn("Skipped malformed restriction value {}", item, e);
            return null;
        }
    }

    protected abstract BaseRestriction parseRestrictionValue(JsonObject item);

    protected String parseName(JsonObject item) {
        JsonElement name = item.get("Name");
        return name == null || name.isJsonNull() ? "" : name.getAsString();
    }
}
