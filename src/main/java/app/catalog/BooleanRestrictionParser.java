/*
 * Builds a BooleanRestriction from JSON, taking its name from the base parser and treating a
 * missing or null "Value" as false.
 */
package app.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BooleanRestrictionParser extends RestrictionParser {
    @Override
    public BaseRestriction parseRestriction(JsonObject obj) {
        final JsonElement value = obj.get("Value");
        final boolean enabled = value != null && !value.isJsonNull() && value.getAsBoolean();
        return new BooleanRestriction(readName(obj), enabled);
    }
}
