package app.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Parses one item of a catalog app's "RestrictionValues" (its "Name" and "Value") into a
 * restriction; the catalog loader picks the parser by the item's "Type".
 */
public abstract class RestrictionParser {

    public abstract BaseRestriction parseRestriction(JsonObject item);

    /**
     * The item's "Name", "" when it has none.
     */
    protected String readName(JsonObject item) {
        JsonElement name = item.get("Name");
        return name == null || name.isJsonNull() ? "" : name.getAsString();
    }
}
