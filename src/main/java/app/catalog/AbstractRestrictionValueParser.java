/*
 * Parses a restriction item whose string "Value" is passed through the subclass's transformValue
 * and wrapped with the item's name in a ValueRestriction.
 */
package app.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

abstract class AbstractRestrictionValueParser extends RestrictionParser {
    protected abstract String transformValue(String s);

    @Override
    public BaseRestriction parseRestriction(JsonObject jsonObject) {
        JsonElement element = jsonObject.get("Value");
        // x(): is JSON null, v(): the value as a string
        String value = (element == null || element.isJsonNull()) ? "" : element.getAsString();
        // A missing or JSON-null Value still reaches transformValue, as an empty string.
        return new ValueRestriction(readName(jsonObject), value != null ? transformValue(value) : "");
    }
}
